/*
 * Runs the account-creation screens end to end under Robolectric, as a calling app would. It
 * builds a starting CompletionState, starts the phone-number screen, fills in the number and
 * clicks, then reads the activity result. On result 8000 the returned TokenResponse holds the
 * state with the number. That state is used both to look up the code the VerificationServer
 * recorded for the number and to start the SMS-code screen. Any other result ends the run after
 * printing the fine print, where the phone screen shows its error text.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.android.libraries.deepauth.accountcreation.EnterPhoneNumberActivity;
import com.google.android.libraries.deepauth.accountcreation.EnterSmsCodeActivity;
import com.google.android.libraries.deepauth.accountcreation.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CompletionState;
import unnamed.FlowConfig;
import unnamed.FlowStep;
import unnamed.TokenResponse;
import unnamed.VerificationServer;

/**
 * The calling app's part of the sign-up flow, with Robolectric as the screens' host: it starts the
 * phone-number screen, types the number given on the command line and presses the button, then
 * types the code the stand-in server "sent" on the SMS-code screen.
 *
 * <p>mvn -q test -Pexample -Dcountry=44 -Dnumber=2071234567
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpExample {

  @Test
  public void signUp() {
    Context app = RuntimeEnvironment.getApplication();
    // No phone number and autoStart false, so the phone screen shows its form and waits for the
    // click below instead of submitting by itself.
    CompletionState state = new CompletionState(
        new FlowConfig("Example App", new HashMap<>(), false), null, FlowStep.CREATE_ACCOUNT);

    EnterPhoneNumberActivity phoneScreen = Robolectric.buildActivity(EnterPhoneNumberActivity.class,
        EnterPhoneNumberActivity.createIntent(app, state)).setup().get();
    // The system properties win over the defaults; with the defaults the full number becomes
    // "+442071234567".
    phoneScreen.countryCodeField.setText(System.getProperty("country", "44"));
    phoneScreen.phoneNumberField.setText(System.getProperty("number", "2071234567"));
    phoneScreen.findViewById(R.id.action_button).performClick();
    TokenResponse token = printResult("Phone-number screen", phoneScreen);
    // A null token means the screen did not finish with 8000, so the error text in the fine print
    // is printed instead.
    if (token == null) {
      TextView finePrint = phoneScreen.findViewById(R.id.enter_phone_number_fine_print);
      System.out.println("Shown: " + finePrint.getText());
      return;
    }
    // Only the returned state holds the number, so the code screen must be started with
    // token.state rather than the starting state.
    String number = token.state.getPhoneNumber().getFullNumber();
    String code = VerificationServer.instance.sentCode(number);
    System.out.println("Number: " + number + ", code sent: " + code);

    EnterSmsCodeActivity codeScreen = Robolectric.buildActivity(EnterSmsCodeActivity.class,
        EnterSmsCodeActivity.createIntent(app, token.state)).setup().get();
    codeScreen.codeField.setText(code);
    codeScreen.findViewById(R.id.action_button).performClick();
    printResult("SMS-code screen", codeScreen);
  }

  /**
   * Reads the result the activity set, through its Robolectric shadow; only code 8000 carries a
   * TokenResponse under "TOKEN_RESPONSE", so every other code gives null.
   */
  private static TokenResponse printResult(String screen, Activity activity) {
    int resultCode = shadowOf(activity).getResultCode();
    System.out.println(screen + " result: " + resultCode);
    return resultCode == 8000
        ? shadowOf(activity).getResultIntent().getParcelableExtra("TOKEN_RESPONSE") : null;
  }
}
