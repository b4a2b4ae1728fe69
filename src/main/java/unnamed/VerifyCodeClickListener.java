/*
 * Maps the outcome of VerifyPhonePresenter.verify onto a code screen. CODE_INCOMPLETE reveals the
 * error view, and CODE_REFUSED replaces the screen with VerificationErrorActivity. CODE_ACCEPTED
 * needs nothing here, since the presenter has already given its view the token. submit is static
 * and takes the views as arguments, so another code screen can pass its own.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.libraries.deepauth.accountcreation.EnterSmsCodeActivity;
import com.google.android.libraries.deepauth.accountcreation.VerificationErrorActivity;

/**
 * Submits the typed code. A short code shows the screen's error view; a refused code ends the
 * screen in VerificationErrorActivity, which hands its result on to this screen's caller.
 */
public final class VerifyCodeClickListener implements View.OnClickListener {
  private final EnterSmsCodeActivity activity;

  public VerifyCodeClickListener(EnterSmsCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    submit(activity, activity.presenter, activity.codeField, activity.errorView);
  }

  static void submit(
      Activity activity, VerifyPhonePresenter presenter, EditText codeField, View errorView) {
    switch (presenter.verify(codeField.getText().toString())) {
      case VerifyPhonePresenter.CODE_INCOMPLETE:
        errorView.setVisibility(View.VISIBLE);
        break;
      case VerifyPhonePresenter.CODE_REFUSED:
        // FLAG_ACTIVITY_FORWARD_RESULT sends the error activity's result to whoever started this
        // screen, and finish then removes this screen; the flow config goes along under
        // "FLOW_CONFIG".
        activity.startActivity(
            new Intent(activity, VerificationErrorActivity.class)
                .putExtra("FLOW_CONFIG", presenter.handler.completionState.getFlowConfig())
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        activity.finish();
        break;
      // CODE_ACCEPTED lands here.
      default:
        break;
    }
  }
}
