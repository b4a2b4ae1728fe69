/*
 * Reuses the static VerifyCodeClickListener.submit with BbbEnterSmsCodeActivity's own code field
 * and error view, so both code screens treat short and refused codes the same.
 */
package unnamed;

import android.view.View;

import com.google.android.libraries.deepauth.accountcreation.ui.BbbEnterSmsCodeActivity;

/** Submits the typed code as VerifyCodeClickListener does, with this screen's views. */
public final class SmsSubmitClickListener implements View.OnClickListener {
  private final BbbEnterSmsCodeActivity activity;

  public SmsSubmitClickListener(BbbEnterSmsCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    VerifyCodeClickListener.submit(
        activity, activity.presenter, activity.smsCodeField, activity.incompleteCodeError);
  }
}
