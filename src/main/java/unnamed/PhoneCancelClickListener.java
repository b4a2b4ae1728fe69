/*
 * Routes the cancel button through onBackPressed, so cancelling takes the same path as back, with
 * the same logging and result.
 */
package unnamed;

import android.view.View;

import com.google.android.libraries.deepauth.accountcreation.ui.BbbEnterPhoneNumberActivity;

/** The cancel button does what back does. */
public final class PhoneCancelClickListener implements View.OnClickListener {
  private final BbbEnterPhoneNumberActivity activity;

  public PhoneCancelClickListener(BbbEnterPhoneNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.onBackPressed();
  }
}
