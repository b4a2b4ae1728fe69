/*
 * Robolectric tests for the alternate phone-number screen. A test fills countryCodeField and
 * phoneNumberField, clicks next, and reads the result code, the TokenResponse or the text in the
 * shared error_text view. The verification server is a process-wide singleton, and one test makes
 * it unreachable, so the @After hook turns it back on for every later test. 8000 carries the state
 * with the entered number, and cancel and back both give 4000.
 */
package com.google.android.libraries.deepauth.accountcreation.ui;

import static com.google.android.libraries.deepauth.accountcreation.EnterPhoneNumberActivityTest.logged;
import static com.google.android.libraries.deepauth.accountcreation.EnterPhoneNumberActivityTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import unnamed.CompletionState;
import unnamed.PhoneNumber;
import unnamed.TokenResponse;
import unnamed.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class BbbEnterPhoneNumberActivityTest {

  /**
   * Runs after every test, even a failing one, so an unreachable server never carries over into
   * the next test's sends.
   */
  @After
  public void reachServer() {
    VerificationServer.instance.setReachable(true);
  }

  private static BbbEnterPhoneNumberActivity start(CompletionState state) {
    Intent intent =
        BbbEnterPhoneNumberActivity.createIntent(RuntimeEnvironment.getApplication(), state);
    return Robolectric.buildActivity(BbbEnterPhoneNumberActivity.class, intent).setup().get();
  }

  /**
   * Starts from a state without a phone number, types both fields and clicks next, where
   * validation and the server call happen.
   */
  private static BbbEnterPhoneNumberActivity next(String countryCode, String number) {
    BbbEnterPhoneNumberActivity activity = start(state(new HashMap<>(), false, null));
    activity.countryCodeField.setText(countryCode);
    activity.phoneNumberField.setText(number);
    activity.findViewById(R.id.next_button).performClick();
    return activity;
  }

  private static String text(BbbEnterPhoneNumberActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void nextWithAGoodNumberReturns8000WithTheNumber() {
    BbbEnterPhoneNumberActivity activity = next("44", "2071234567");

    assertEquals(8000, shadowOf(activity).getResultCode());
    TokenResponse token = shadowOf(activity).getResultIntent().getParcelableExtra("TOKEN_RESPONSE");
    // "44" and "2071234567" come back as the full number "+442071234567", with the plus added.
    assertEquals("+442071234567", token.state.getPhoneNumber().getFullNumber());
  }

  @Test
  public void theCountryCodeKeepsItsPlus() {
    BbbEnterPhoneNumberActivity activity =
        start(state(new HashMap<>(), false, new PhoneNumber("44", "2071234567")));
    // A prefilled country code is shown with its plus.
    assertEquals("+44", activity.countryCodeField.getText().toString());

    // Clearing the field still leaves "+", and setting "1" gives "+1", so the field keeps a
    // leading plus whatever text is set.
    activity.countryCodeField.setText("");
    assertEquals("+", activity.countryCodeField.getText().toString());
    activity.countryCodeField.setText("1");
    assertEquals("+1", activity.countryCodeField.getText().toString());
  }

  @Test
  public void eachErrorShowsItsTextInTheErrorView() {
    String incomplete = RuntimeEnvironment.getApplication()
        .getString(R.string.enter_phone_number_incomplete_phone_number_error);
    // "123" is too short and so incomplete, while "2071234abc" has ten characters but not all
    // digits and so is invalid.
    assertEquals(incomplete, text(next("44", "123"), R.id.error_text));
    assertEquals(RuntimeEnvironment.getApplication()
            .getString(R.string.enter_phone_number_invalid_phone_number_error),
        text(next("44", "2071234abc"), R.id.error_text));

    // With a well-formed number, the only failure left is the server, so switching it off must
    // bring up the connection error; @After switches it back on.
    VerificationServer.instance.setReachable(false);
    assertEquals(RuntimeEnvironment.getApplication()
            .getString(R.string.enter_phone_number_internet_connection_error),
        text(next("44", "2071234567"), R.id.error_text));
  }

  @Test
  public void cancelAndBackLogTheCancelAndReturn4000() {
    BbbEnterPhoneNumberActivity activity = start(state(new HashMap<>(), false, null));
    activity.findViewById(R.id.cancel_button).performClick();
    assertEquals(4000, shadowOf(activity).getResultCode());
    // The shared logged helper checks that the cancel was recorded as this state and event pair.
    assertTrue(logged("STATE_ADD_PHONE EVENT_ADD_PHONE_CANCEL"));

    // A fresh activity, since the first one has already set its result.
    activity = start(state(new HashMap<>(), false, null));
    activity.onBackPressed();
    assertEquals(4000, shadowOf(activity).getResultCode());
  }

  @Test
  public void theHintShowsWhileThePhoneFieldHasFocus() {
    BbbEnterPhoneNumberActivity activity = start(state(new HashMap<>(), false, null));
    // The hint starts hidden and follows focus: it shows while the phone field has focus and hides
    // once another field takes it.
    assertEquals(View.GONE, activity.phoneNumberHint.getVisibility());

    activity.phoneNumberField.requestFocus();
    assertEquals(View.VISIBLE, activity.phoneNumberHint.getVisibility());

    activity.countryCodeField.requestFocus();
    assertEquals(View.GONE, activity.phoneNumberHint.getVisibility());
  }

  @Test
  public void customStringsReplaceTheDefaults() {
    BbbEnterPhoneNumberActivity activity = start(state(new HashMap<>(), false, null));
    assertEquals(activity.getString(R.string.phone_number_title), text(activity, R.id.title));
    // error_text shows the fine print until an error replaces it, so one view serves both.
    assertEquals(activity.getString(R.string.phone_number_fine_print),
        text(activity, R.id.error_text));

    Map<String, String> custom = new HashMap<>();
    custom.put("enter_phone_number.title", "Your number");
    custom.put("enter_phone_number.subtitle", "For sign-in");
    custom.put("enter_phone_number.fine_print", "Rates apply");
    custom.put("enter_phone_number.invalid_phone_number_error", "Digits only");
    custom.put("enter_phone_number.action_button_text", "Send");
    activity = start(state(custom, false, null));

    assertEquals("Your number", text(activity, R.id.title));
    assertEquals("For sign-in", text(activity, R.id.subtitle));
    assertEquals("Rates apply", text(activity, R.id.error_text));
    assertEquals("Send", text(activity, R.id.next_button));
    activity.countryCodeField.setText("44");
    activity.phoneNumberField.setText("abcdefgh");
    activity.findViewById(R.id.next_button).performClick();
    // The custom invalid-number error replaces the custom fine print in that same view.
    assertEquals("Digits only", text(activity, R.id.error_text));
  }
}
