/*
 * Does the same submit as AddPhoneClickListener, but for BbbEnterPhoneNumberActivity, whose
 * getErrorMessage maps the error type. On ERROR_NONE the presenter has already given its view the
 * token. A typed "+" is fine because submit strips it.
 */
package unnamed;

import android.view.View;

import com.google.android.libraries.deepauth.accountcreation.ui.BbbEnterPhoneNumberActivity;

/** Submits the phone screen's fields; an error is shown in its error text. */
public final class PhoneNextClickListener implements View.OnClickListener {
  private final BbbEnterPhoneNumberActivity activity;

  public PhoneNextClickListener(BbbEnterPhoneNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    int errorType = activity.presenter.submit(
        activity.countryCodeField.getText().toString(),
        activity.phoneNumberField.getText().toString());
    if (errorType != AddPhonePresenter.ERROR_NONE) {
      activity.showMessage(BbbEnterPhoneNumberActivity.getErrorMessage(activity, errorType));
    }
  }
}
