/*
 * Checks a code against the one the shared VerificationServer recorded for the state's number in
 * "+" form; the state must already hold a number, as the phone step's token does.
 */
package unnamed;

import java.io.IOException;

/** Asks the account server whether a code is the one it sent to the state's number. */
public final class VerifyPhoneHandler {
  public final CompletionState completionState;

  public VerifyPhoneHandler(CompletionState completionState) {
    this.completionState = completionState;
  }

  public boolean verify(String code) throws IOException {
    return VerificationServer.instance.checkCode(
        completionState.getPhoneNumber().getFullNumber(), code);
  }
}
