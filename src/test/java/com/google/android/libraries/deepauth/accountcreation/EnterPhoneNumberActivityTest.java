/*
 * Tests EnterPhoneNumberActivity through Robolectric. Each test builds a state with the state
 * helper, starts the screen from createIntent, and checks the result, texts, views or logs.
 * Successful submits reach the shared VerificationServer singleton, and the tests read its
 * recorded codes back. reachServer restores its reachability after each test, since one test turns
 * it off. Log checks read the "FlowEvents" tag the default sink writes.
 */
package com.google.android.libraries.deepauth.accountcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.CompletionState;
import unnamed.FlowConfig;
import unnamed.FlowStep;
import unnamed.PhoneNumber;
import unnamed.TokenResponse;
import unnamed.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class EnterPhoneNumberActivityTest {

  @After
  public void reachServer() {
    // The server is one instance shared by all tests, so an unreachable server left over would
    // make later submits fail.
    VerificationServer.instance.setReachable(true);
  }

  /**
   * Public and static, so other test classes in the package can build the same starting state with
   * display name "Example App" and step CREATE_ACCOUNT.
   */
  public static CompletionState state(Map<String, String> customStrings, boolean autoStart,
      PhoneNumber phoneNumber) {
    return new CompletionState(
        new FlowConfig("Example App", customStrings, autoStart), phoneNumber, FlowStep.CREATE_ACCOUNT);
  }

  private static ActivityController<EnterPhoneNumberActivity> start(CompletionState state) {
    Intent intent = EnterPhoneNumberActivity.createIntent(RuntimeEnvironment.getApplication(), state);
    // setup() runs the whole start-up through to a visible activity, so any auto-start submit and
    // the form's state are settled before a test looks.
    return Robolectric.buildActivity(EnterPhoneNumberActivity.class, intent).setup();
  }

  /**
   * No number and autoStart off, so the click is the only submit.
   */
  private static EnterPhoneNumberActivity submit(String countryCode, String number) {
    EnterPhoneNumberActivity activity = start(state(new HashMap<>(), false, null)).get();
    activity.countryCodeField.setText(countryCode);
    activity.phoneNumberField.setText(number);
    activity.findViewById(R.id.action_button).performClick();
    return activity;
  }

  private static String text(EnterPhoneNumberActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Matches by substring, so "STATE_ADD_PHONE EVENT_ADD_PHONE_CANCEL" also matches a line that
   * begins with the display name.
   */
  public static boolean logged(String event) {
    return ShadowLog.getLogsForTag("FlowEvents").stream().anyMatch(log -> log.msg.contains(event));
  }

  @Test
  public void goodNumberReturns8000WithTheNumber() {
    EnterPhoneNumberActivity activity = submit("44", "2071234567");

    // 8000 is the success result; its intent's extra holds the state with the full number.
    assertEquals(8000, shadowOf(activity).getResultCode());
    TokenResponse token = shadowOf(activity).getResultIntent().getParcelableExtra("TOKEN_RESPONSE");
    assertEquals("+442071234567", token.state.getPhoneNumber().getFullNumber());
    // The server's recorded code shows the send really happened, not only that the screen
    // finished.
    assertNotNull(VerificationServer.instance.sentCode("+442071234567"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void defaultTextsShowWithoutCustomStrings() {
    EnterPhoneNumberActivity activity = start(state(new HashMap<>(), false, null)).get();

    assertEquals("Verify your phone number for Example App",
        text(activity, R.id.enter_phone_number_title));
    // With no subtitle string the subtitle is GONE, while the default title text takes in the
    // display name.
    assertEquals(View.GONE, activity.findViewById(R.id.enter_phone_number_subtitle).getVisibility());
    assertEquals(activity.getString(R.string.enter_phone_number_page_fine_print),
        text(activity, R.id.enter_phone_number_fine_print));
    // Form visible and progress hidden means the screen waits for input.
    assertEquals(View.VISIBLE, activity.formView.getVisibility());
    assertEquals(View.GONE, activity.progressView.getVisibility());
  }

  @Test
  public void customStringsReplaceTheDefaults() {
    Map<String, String> custom = new HashMap<>();
    // The title's HTML goes through markup parsing, so only the anchor's text "Your number" is
    // expected below.
    custom.put("enter_phone_number.title", "Your <a href=\"https://example.com\">number</a>");
    custom.put("enter_phone_number.subtitle", "For sign-in");
    custom.put("enter_phone_number.phone_number_field_description", "Mobile");
    custom.put("enter_phone_number.fine_print", "Rates apply");
    custom.put("enter_phone_number.incomplete_phone_number_error", "Too short");
    custom.put("enter_phone_number.action_button_text", "Send");
    EnterPhoneNumberActivity activity = start(state(custom, false, null)).get();

    assertEquals("Your number", text(activity, R.id.enter_phone_number_title));
    assertEquals("For sign-in", text(activity, R.id.enter_phone_number_subtitle));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.enter_phone_number_subtitle).getVisibility());
    assertEquals("Mobile", text(activity, R.id.phone_number_description));
    assertEquals("Rates apply", text(activity, R.id.enter_phone_number_fine_print));
    assertEquals("Send", text(activity, R.id.action_button));

    // Both fields are empty, which gives ERROR_INCOMPLETE, so the custom incomplete-number text
    // must replace the default error in the fine print.
    activity.findViewById(R.id.action_button).performClick();
    assertEquals("Too short", text(activity, R.id.enter_phone_number_fine_print));
  }

  @Test
  public void eachErrorTypeShowsItsTextInTheFinePrint() {
    String incomplete = RuntimeEnvironment.getApplication().getString(R.string.incomplete_phone_error);
    // Empty number is incomplete; "1" with "23456" is 6 digits, under 7, so incomplete too;
    // letters make "20712abcde" invalid before any length check.
    assertEquals(incomplete, text(submit("44", ""), R.id.enter_phone_number_fine_print));
    assertEquals(incomplete, text(submit("1", "23456"), R.id.enter_phone_number_fine_print));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_phone_error),
        text(submit("44", "20712abcde"), R.id.enter_phone_number_fine_print));

    // With the server unreachable the submit fails with the connection error text, and no result
    // is set, so the code stays 0.
    VerificationServer.instance.setReachable(false);
    EnterPhoneNumberActivity activity = submit("44", "2071234567");
    assertEquals(activity.getString(R.string.could_not_verify_phone),
        text(activity, R.id.enter_phone_number_fine_print));
    assertEquals(0, shadowOf(activity).getResultCode());
  }

  @Test
  public void autoStartSubmitsThePrefilledNumberWithoutAClick() {
    // A valid prefilled number with autoStart is submitted during setup, so 8000 is set without
    // any click.
    EnterPhoneNumberActivity activity =
        start(state(new HashMap<>(), true, new PhoneNumber("44", "2071234567"))).get();

    assertEquals(8000, shadowOf(activity).getResultCode());
    assertNotNull(VerificationServer.instance.sentCode("+442071234567"));
  }

  @Test
  public void autoStartWithABadNumberShowsTheForm() {
    // "44" plus "12" is 4 digits, under 7, so the auto submit fails and the form is revealed
    // through showMessage(null), which shows the default fine print rather than an error; "12"
    // stays in the field.
    EnterPhoneNumberActivity activity =
        start(state(new HashMap<>(), true, new PhoneNumber("44", "12"))).get();

    assertEquals(View.VISIBLE, activity.formView.getVisibility());
    assertEquals("12", activity.phoneNumberField.getText().toString());
    assertEquals(activity.getString(R.string.enter_phone_number_page_fine_print),
        text(activity, R.id.enter_phone_number_fine_print));
  }

  @Test
  public void backLogsTheCancelAndReturns4000() {
    EnterPhoneNumberActivity activity = start(state(new HashMap<>(), false, null)).get();
    // Back logs the cancel under STATE_ADD_PHONE and ends the screen with 4000.
    activity.onBackPressed();

    assertTrue(logged("STATE_ADD_PHONE EVENT_ADD_PHONE_CANCEL"));
    assertEquals(4000, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void touchOutsideTheDialogLogsTheCancel() {
    EnterPhoneNumberActivity activity = start(state(new HashMap<>(), false, null)).get();
    long now = SystemClock.uptimeMillis();
    // Negative coordinates fall outside the dialog window, so the touch counts as one outside it.
    activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -50, -50, 0));
    activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -50, -50, 0));

    assertTrue(activity.isFinishing());
    assertTrue(logged("EVENT_ADD_PHONE_CANCEL"));
  }

  @Test
  public void thePresenterSurvivesARecreation() {
    ActivityController<EnterPhoneNumberActivity> controller =
        start(state(new HashMap<>(), false, null));
    Object presenter = controller.get().presenter;

    // recreate destroys and rebuilds the activity; assertSame then checks that the very same
    // presenter object was kept, not a new one.
    controller.recreate();

    assertSame(presenter, controller.get().presenter);
  }

  @Test
  public void theTrackedButtonsClickIsLogged() {
    // An empty number fails validation, yet the click is still logged, since tracking follows the
    // click itself and not the submit's outcome.
    submit("44", "");

    assertTrue(logged("Example App STATE_ADD_PHONE EVENT_BUTTON_CLICK"));
  }

  @Test
  public void aStateWithoutAConfigEndsTheScreenWith4000() {
    // The state has a null config; only create() is run, so the 4000 result must already be set
    // during creation.
    Intent intent = EnterPhoneNumberActivity.createIntent(RuntimeEnvironment.getApplication(),
        new CompletionState(null, null, FlowStep.CREATE_ACCOUNT));
    EnterPhoneNumberActivity activity =
        Robolectric.buildActivity(EnterPhoneNumberActivity.class, intent).create().get();

    assertEquals(4000, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }
}
