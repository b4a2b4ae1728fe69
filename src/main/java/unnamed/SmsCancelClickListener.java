/*
 * Makes the code screen's cancel button call onBackPressed, following exactly the path back takes.
 */
package unnamed;

import android.view.View;

import com.google.android.libraries.deepauth.accountcreation.ui.BbbEnterSmsCodeActivity;

/** The cancel button does what back does. */
public final class SmsCancelClickListener implements View.OnClickListener {
  private final BbbEnterSmsCodeActivity activity;

  public SmsCancelClickListener(BbbEnterSmsCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.onBackPressed();
  }
}
