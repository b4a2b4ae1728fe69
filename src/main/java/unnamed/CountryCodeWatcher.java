/*
 * Puts "+" back in front of the country-code field after every edit, so typing "44" into an empty
 * field leaves "+44". The insert edits the same Editable and calls this again, which then finds
 * the "+" and stops.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.libraries.deepauth.accountcreation.ui.BbbEnterPhoneNumberActivity;

/** Keeps the country-code field starting with "+". */
public final class CountryCodeWatcher implements TextWatcher {
  private final BbbEnterPhoneNumberActivity activity;

  public CountryCodeWatcher(BbbEnterPhoneNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable text) {
    if (!text.toString().startsWith("+")) {
      text.insert(0, "+");
    }
  }
}
