/*
 * Submits the phone screen's typed country code and number to the activity's presenter on a click.
 * Only a failing error type is shown, through getErrorText. On ERROR_NONE the presenter has
 * already handed its view the token.
 */
package unnamed;

import android.view.View;

import com.google.android.libraries.deepauth.accountcreation.EnterPhoneNumberActivity;

/** Submits the phone screen's fields; an error is shown in its fine print. */
public final class AddPhoneClickListener implements View.OnClickListener {
  private final EnterPhoneNumberActivity activity;

  public AddPhoneClickListener(EnterPhoneNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    int errorType = activity.presenter.submit(
        activity.countryCodeField.getText().toString(),
        activity.phoneNumberField.getText().toString());
    if (errorType != AddPhonePresenter.ERROR_NONE) {
      activity.showMessage(EnterPhoneNumberActivity.getErrorText(activity, errorType));
    }
  }
}
