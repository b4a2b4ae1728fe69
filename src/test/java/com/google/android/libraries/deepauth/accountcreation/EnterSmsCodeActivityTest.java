/*
 * Robolectric tests for the SMS code screen. Each test builds an intent from a CompletionState
 * with createIntent and brings the activity up. Most then type into codeField, click the action
 * button and read the result code, result intent or next started activity from the activity's
 * shadow. VerificationServer.instance is one shared object, so a test that needs an accepted code
 * first has it send one for the number and reads it back with sentCode. 8000 carries a
 * TokenResponse, 4000 ends the screen, and 0 means no result was set.
 */
package com.google.android.libraries.deepauth.accountcreation;

import static com.google.android.libraries.deepauth.accountcreation.EnterPhoneNumberActivityTest.logged;
import static com.google.android.libraries.deepauth.accountcreation.EnterPhoneNumberActivityTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CompletionState;
import unnamed.FlowConfig;
import unnamed.PhoneNumber;
import unnamed.TokenResponse;
import unnamed.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class EnterSmsCodeActivityTest {
  private static final PhoneNumber NUMBER = new PhoneNumber("44", "2071234567");

  /**
   * setup() takes the activity through create, start and resume, so its views exist before a test
   * types into them.
   */
  private static EnterSmsCodeActivity start(CompletionState state) {
    Intent intent = EnterSmsCodeActivity.createIntent(RuntimeEnvironment.getApplication(), state);
    return Robolectric.buildActivity(EnterSmsCodeActivity.class, intent).setup().get();
  }

  /**
   * Validation and the server check run on the click, not on typing, so the code has to be set
   * before performClick.
   */
  private static EnterSmsCodeActivity submit(CompletionState state, String code) {
    EnterSmsCodeActivity activity = start(state);
    activity.codeField.setText(code);
    activity.findViewById(R.id.action_button).performClick();
    return activity;
  }

  private static String text(EnterSmsCodeActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void theSentCodeReturns8000WithTheToken() throws Exception {
    // The server keeps one code per full number; without this send, sentCode would give null
    // instead of the code it accepts.
    VerificationServer.instance.sendCode(NUMBER.getFullNumber());
    CompletionState state = state(new HashMap<>(), false, NUMBER);

    EnterSmsCodeActivity activity =
        submit(state, VerificationServer.instance.sentCode(NUMBER.getFullNumber()));

    assertEquals(8000, shadowOf(activity).getResultCode());
    TokenResponse token = shadowOf(activity).getResultIntent().getParcelableExtra("TOKEN_RESPONSE");
    // The result must carry the very state instance that was passed in, not an equal copy.
    assertSame(state, token.state);
  }

  @Test
  public void theDefaultSubtitleShowsTheNumber() {
    assertEquals("Enter the 6-digit code we sent to 442071234567",
        text(start(state(new HashMap<>(), false, NUMBER)), R.id.verify_phone_number_subtitle));
    // An empty country code gives "+2071234567", while NUMBER gives "442071234567" with no plus,
    // so these expectations pin the screen's exact formatting in both cases.
    assertEquals("Enter the 6-digit code we sent to +2071234567",
        text(start(state(new HashMap<>(), false, new PhoneNumber("", "2071234567"))),
            R.id.verify_phone_number_subtitle));
  }

  @Test
  public void customStringsReplaceTheDefaults() {
    Map<String, String> custom = new HashMap<>();
    custom.put("verify_phone_number.title", "Check your <b>phone</b>");
    custom.put("verify_phone_number.subtitle", "Code sent");
    custom.put("verify_phone_number.fine_print", "Rates apply");
    custom.put("verify_phone_number.incomplete_verification_code_error", "Six digits, please");
    custom.put("verify_phone_number.action_button_text", "Check");
    // "123" is short of six digits, so the click also shows the incomplete-code error with its
    // custom text; the <b> markup in the custom title is expected to be rendered away, leaving
    // plain text.
    EnterSmsCodeActivity activity = submit(state(custom, false, NUMBER), "123");

    assertEquals("Check your phone", text(activity, R.id.verify_phone_number_title));
    assertEquals("Code sent", text(activity, R.id.verify_phone_number_subtitle));
    assertEquals("Rates apply", text(activity, R.id.verify_phone_number_fine_print));
    assertEquals("Check", text(activity, R.id.action_button));
    assertEquals("Six digits, please", activity.errorView.getText().toString());
    assertEquals(View.VISIBLE, activity.errorView.getVisibility());
  }

  @Test
  public void aShortCodeShowsTheErrorView() {
    EnterSmsCodeActivity activity = start(state(new HashMap<>(), false, NUMBER));
    assertEquals(View.GONE, activity.errorView.getVisibility());
    // With no custom fine print, the fine-print view stays hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.verify_phone_number_fine_print).getVisibility());

    // Five digits, one short of the six the subtitle asks for.
    activity.codeField.setText("12345");
    activity.findViewById(R.id.action_button).performClick();

    assertEquals(View.VISIBLE, activity.errorView.getVisibility());
    // 0 is the default result, so the short code set no result.
    assertEquals(0, shadowOf(activity).getResultCode());
  }

  @Test
  public void aWrongCodeGoesToTheErrorScreenAndForwardsItsResult() throws Exception {
    VerificationServer.instance.sendCode(NUMBER.getFullNumber());
    // Picks a code that cannot match: if the random sent code happens to be "000000", "111111" is
    // used instead.
    String wrong = VerificationServer.instance.sentCode(NUMBER.getFullNumber()).equals("000000")
        ? "111111" : "000000";
    CompletionState state = state(new HashMap<>(), false, NUMBER);

    EnterSmsCodeActivity activity = submit(state, wrong);

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(VerificationErrorActivity.class.getName(), next.getComponent().getClassName());
    assertSame(state.getFlowConfig(), next.getParcelableExtra("FLOW_CONFIG"));
    // With FLAG_ACTIVITY_FORWARD_RESULT the error screen's result goes to this screen's caller,
    // which is why this screen can finish as soon as it starts it.
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aStateWithoutAPhoneNumberEndsTheScreenWith4000() {
    Intent intent = EnterSmsCodeActivity.createIntent(RuntimeEnvironment.getApplication(),
        state(new HashMap<>(), false, null));
    EnterSmsCodeActivity activity =
        Robolectric.buildActivity(EnterSmsCodeActivity.class, intent).create().get();

    assertEquals(4000, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backLogsTheCancelAndReturns4000() {
    EnterSmsCodeActivity activity = start(state(new HashMap<>(), false, NUMBER));
    activity.onBackPressed();

    // The shared logged helper checks that the back press recorded this state and event pair.
    assertTrue(logged("STATE_VERIFY_PHONE EVENT_VERIFY_PHONE_CANCEL"));
    assertEquals(4000, shadowOf(activity).getResultCode());
  }
}
