/*
 * Ties the hint to the phone field's focus: VISIBLE on gaining it, GONE on losing it, so a hidden
 * hint takes no layout space.
 */
package unnamed;

import android.view.View;

import com.google.android.libraries.deepauth.accountcreation.ui.BbbEnterPhoneNumberActivity;

/** Shows the phone number hint while the phone field has focus. */
public final class PhoneFieldFocusListener implements View.OnFocusChangeListener {
  private final BbbEnterPhoneNumberActivity activity;

  public PhoneFieldFocusListener(BbbEnterPhoneNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    activity.phoneNumberHint.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
  }
}
