/*
 * Checks a typed code's length, then asks VerifyPhoneHandler. An accepted code makes a
 * TokenResponse from the handler's state and goes to the view now, or at the next setView.
 */
package unnamed;

import java.io.IOException;

/** Checks the code the user typed with the server; an accepted code ends the step with a token. */
public final class VerifyPhonePresenter {
  public static final int CODE_ACCEPTED = 0;
  public static final int CODE_INCOMPLETE = 1;
  public static final int CODE_REFUSED = 2;

  private static final int CODE_LENGTH = 6;

  public final VerifyPhoneHandler handler;
  private VerifyPhoneView view;
  private TokenResponse token;

  public VerifyPhonePresenter(VerifyPhoneHandler handler) {
    this.handler = handler;
  }

  /** The view gets the token if it was reached while none was set. */
  public void setView(VerifyPhoneView view) {
    this.view = view;
    if (view != null && token != null) {
      view.finishWithToken(token);
    }
  }

  /** A code the server refuses, or cannot check, means verification failed. */
  public int verify(String code) {
    // Codes under 6 characters never reach the server, so "12345" gives CODE_INCOMPLETE; longer
    // codes are sent as typed.
    if (code.length() < CODE_LENGTH) {
      return CODE_INCOMPLETE;
    }
    try {
      if (!handler.verify(code)) {
        return CODE_REFUSED;
      }
    } catch (IOException e) {
      return CODE_REFUSED;
    }
    // The handler's state goes on unchanged; the step is not advanced here.
    token = new TokenResponse(handler.completionState);
    if (view != null) {
      view.finishWithToken(token);
    }
    return CODE_ACCEPTED;
  }
}
