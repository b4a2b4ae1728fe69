/*
 * The calls AddPhonePresenter makes on its screen, at once or later through setView.
 */
package unnamed;

/** What AddPhonePresenter needs of the phone-number screen. */
public interface AddPhoneView {
  void finishWithToken(TokenResponse token);

  /** Shows the message, or the default text for null, and reveals the form. */
  void showMessage(CharSequence message);
}
