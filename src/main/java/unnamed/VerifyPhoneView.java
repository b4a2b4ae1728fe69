/*
 * The one call VerifyPhonePresenter makes on the code screen, now or through setView.
 */
package unnamed;

/** What VerifyPhonePresenter needs of the code screen. */
public interface VerifyPhoneView {
  void finishWithToken(TokenResponse token);
}
