/*
 * Sends the number's international form, such as "+442071234567", to the shared
 * VerificationServer; an IOException reaches AddPhonePresenter, which reports ERROR_CONNECTION.
 */
package unnamed;

import java.io.IOException;

/** Asks the account server to send a verification code by SMS. */
public final class AddPhoneHandler {
  public final CompletionState completionState;

  public AddPhoneHandler(CompletionState completionState) {
    this.completionState = completionState;
  }

  public void sendCode(PhoneNumber phoneNumber) throws IOException {
    VerificationServer.instance.sendCode(phoneNumber.getFullNumber());
  }
}
