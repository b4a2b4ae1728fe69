/*
 * Robolectric tests for the verification error screen. It is started directly with a FlowConfig
 * extra under "FLOW_CONFIG", the key the SMS screens forward, and both its action button and back
 * end it with 4000.
 */
package com.google.android.libraries.deepauth.accountcreation;

import static org.junit.Assert.assertEquals;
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

import unnamed.FlowConfig;

@RunWith(RobolectricTestRunner.class)
public class VerificationErrorActivityTest {

  private static VerificationErrorActivity start(Map<String, String> customStrings) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationErrorActivity.class)
        .putExtra("FLOW_CONFIG", new FlowConfig("Example App", customStrings, false));
    return Robolectric.buildActivity(VerificationErrorActivity.class, intent).setup().get();
  }

  private static String text(VerificationErrorActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void customStringsShowAndTheButtonReturns4000() {
    Map<String, String> custom = new HashMap<>();
    custom.put("verify_phone_number.title", "No <i>match</i>");
    custom.put("verify_phone_number.subtitle", "Try later");
    custom.put("verify_phone_number.action_button_text", "Close");
    VerificationErrorActivity activity = start(custom);

    // The <i> markup in the custom title is expected to be rendered away, leaving "No match".
    assertEquals("No match", text(activity, R.id.title));
    assertEquals("Try later", text(activity, R.id.verification_subtitle));
    // The custom strings use the verify_phone_number keys, the same ones the SMS code screens
    // read.
    assertEquals("Close", text(activity, R.id.verification_error_action_button));

    activity.findViewById(R.id.verification_error_action_button).performClick();
    // 4000 is the code the SMS screens give on cancel; they start this screen with the forward
    // flag, so it reaches their caller.
    assertEquals(4000, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backReturns4000() {
    VerificationErrorActivity activity = start(new HashMap<>());
    // With no custom subtitle, the subtitle view is hidden.
    assertEquals(View.GONE, activity.findViewById(R.id.verification_subtitle).getVisibility());

    activity.onBackPressed();

    assertEquals(4000, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }
}
