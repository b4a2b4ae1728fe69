/*
 * Robolectric tests for the alternate SMS code screen, all built on submit, which starts the
 * screen for NUMBER with the given custom strings, types a code and clicks submit. The
 * verification server is one shared object, so tests that need an accepted code send one first and
 * read it back with sentCode. Success gives 8000 with the state moved on to the next step. A wrong
 * code hands over to VerificationErrorActivity with the result forwarded.
 */
package com.google.android.libraries.deepauth.accountcreation.ui;

import static com.google.android.libraries.deepauth.accountcreation.EnterPhoneNumberActivityTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.libraries.deepauth.accountcreation.VerificationErrorActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CompletionState;
import unnamed.FlowStep;
import unnamed.PhoneNumber;
import unnamed.TokenResponse;
import unnamed.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class BbbEnterSmsCodeActivityTest {
  private static final PhoneNumber NUMBER = new PhoneNumber("44", "2071234567");

  /**
   * Every test goes through this, so even the cancel and custom-string tests click submit once
   * first, there with an empty code.
   */
  private static BbbEnterSmsCodeActivity submit(Map<String, String> customStrings, String code) {
    Intent intent = BbbEnterSmsCodeActivity.createIntent(
        RuntimeEnvironment.getApplication(), state(customStrings, false, NUMBER));
    BbbEnterSmsCodeActivity activity =
        Robolectric.buildActivity(BbbEnterSmsCodeActivity.class, intent).setup().get();
    activity.smsCodeField.setText(code);
    activity.findViewById(R.id.submit_button).performClick();
    return activity;
  }

  private static String text(BbbEnterSmsCodeActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void theSentCodeReturns8000AndMovesTheStepOn() throws Exception {
    VerificationServer.instance.sendCode(NUMBER.getFullNumber());

    BbbEnterSmsCodeActivity activity =
        submit(new HashMap<>(), VerificationServer.instance.sentCode(NUMBER.getFullNumber()));

    assertEquals(8000, shadowOf(activity).getResultCode());
    TokenResponse token = shadowOf(activity).getResultIntent().getParcelableExtra("TOKEN_RESPONSE");
    // Unlike the other SMS screen's test, which checks for the same state instance, this one
    // expects the step advanced to FINISH_CREATE_ACCOUNT and the number kept.
    assertEquals(FlowStep.FINISH_CREATE_ACCOUNT, token.state.getStep());
    assertEquals("+442071234567", token.state.getPhoneNumber().getFullNumber());
  }

  @Test
  public void aShortCodeShowsTheIncompleteCodeError() {
    BbbEnterSmsCodeActivity activity = submit(new HashMap<>(), "123");

    assertEquals(View.VISIBLE, activity.incompleteCodeError.getVisibility());
    // This screen's default subtitle shows the full number with its plus, "+442071234567".
    assertEquals("Enter the 6-digit code we sent to +442071234567", text(activity, R.id.subtitle));
  }

  @Test
  public void aWrongCodeGoesToTheErrorScreen() throws Exception {
    VerificationServer.instance.sendCode(NUMBER.getFullNumber());
    // If the random sent code happens to be "000000", "111111" is used instead, so the submitted
    // code never matches.
    String wrong = VerificationServer.instance.sentCode(NUMBER.getFullNumber()).equals("000000")
        ? "111111" : "000000";

    BbbEnterSmsCodeActivity activity = submit(new HashMap<>(), wrong);

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(VerificationErrorActivity.class.getName(), next.getComponent().getClassName());
    // The forward flag lets the error screen's result reach this screen's caller.
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void cancelReturns4000() {
    // The empty code fails on the submit click, so the cancel button is still there to click.
    BbbEnterSmsCodeActivity activity = submit(new HashMap<>(), "");
    activity.findViewById(R.id.cancel_button).performClick();

    assertEquals(4000, shadowOf(activity).getResultCode());
  }

  @Test
  public void customStringsReplaceTheDefaults() {
    Map<String, String> custom = new HashMap<>();
    custom.put("verify_phone_number.title", "Check your phone");
    custom.put("verify_phone_number.subtitle", "Code sent");
    custom.put("verify_phone_number.fine_print", "Rates apply");
    custom.put("verify_phone_number.incomplete_verification_code_error", "Six digits");
    custom.put("verify_phone_number.action_button_text", "Check");
    custom.put("verify_phone_number.cancel_button_text", "Stop");
    // The empty code brings up the incomplete-code error, so its custom text can be checked
    // alongside the rest.
    BbbEnterSmsCodeActivity activity = submit(custom, "");

    assertEquals("Check your phone", text(activity, R.id.title));
    assertEquals("Code sent", text(activity, R.id.subtitle));
    assertEquals("Rates apply", text(activity, R.id.sms_verification_fine_print));
    assertEquals("Six digits", activity.incompleteCodeError.getText().toString());
    assertEquals("Check", text(activity, R.id.submit_button));
    assertEquals("Stop", text(activity, R.id.cancel_button));
  }
}
