/*
 * Validates a country code and national number, has AddPhoneHandler send a code, and on success
 * builds a TokenResponse whose state holds the number. A submit comes from a click or from
 * startAutomatically with the prefilled number. The view may be null; a token or a pending form
 * reached then is kept here and delivered by the next setView.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;

/**
 * Checks the number the user gave and has the code sent to it. Error types: 1 incomplete, 2
 * invalid, 3 the server could not be reached; 0 means the code was sent.
 */
public final class AddPhonePresenter {
  public static final int ERROR_NONE = 0;
  public static final int ERROR_INCOMPLETE = 1;
  public static final int ERROR_INVALID = 2;
  public static final int ERROR_CONNECTION = 3;

  private static final int MIN_DIGITS = 7;
  private static final int MAX_DIGITS = 15;

  private final CompletionState completionState;
  private final AddPhoneHandler handler;
  private AddPhoneView view;
  private TokenResponse token;
  /**
   * Set only when startAutomatically failed while no view was set, so the next view reveals the
   * form.
   */
  private boolean formPending;

  public AddPhonePresenter(CompletionState completionState, AddPhoneHandler handler) {
    this.completionState = completionState;
    this.handler = handler;
  }

  /**
   * Empty when the state has no number yet, so the fields start blank.
   */
  public String getInitialPhoneNumber() {
    PhoneNumber phoneNumber = completionState.getPhoneNumber();
    return phoneNumber == null ? "" : phoneNumber.getNationalNumber();
  }

  public String getInitialCountryCode() {
    PhoneNumber phoneNumber = completionState.getPhoneNumber();
    return phoneNumber == null ? "" : phoneNumber.getCountryCode();
  }

  /** The view gets what was reached while none was set: the token, or the form to show. */
  public void setView(AddPhoneView view) {
    this.view = view;
    if (view == null) {
      return;
    }
    if (token != null) {
      view.finishWithToken(token);
    } else if (formPending) {
      // Cleared first, so the form request is delivered to one view only.
      formPending = false;
      view.showMessage(null);
    }
  }

  /** True once a token was reached. */
  public boolean isDone() {
    return token != null;
  }

  /** Submits the initial number; on an error the form is shown for the user to mend it. */
  public void startAutomatically() {
    // On success submit has stored the token and told any view, so nothing is left to do here.
    if (submit(getInitialCountryCode(), getInitialPhoneNumber()) == ERROR_NONE) {
      return;
    }
    if (view != null) {
      view.showMessage(null);
    } else {
      formPending = true;
    }
  }

  /** Checks the fields' text and has the code sent; returns the error type, or 0. */
  public int submit(String countryCode, String nationalNumber) {
    // One leading "+" is dropped, so "+44" and "44" both give "44"; this also accepts the "+"
    // CountryCodeWatcher inserts.
    String code = countryCode.startsWith("+") ? countryCode.substring(1) : countryCode;
    if (code.isEmpty() || nationalNumber.isEmpty()) {
      return ERROR_INCOMPLETE;
    }
    // Runs before the length checks, so "20712abcde" is ERROR_INVALID whatever its length.
    if (!TextUtils.isDigitsOnly(code) || !TextUtils.isDigitsOnly(nationalNumber)) {
      return ERROR_INVALID;
    }
    // Worked: "1" and "23456" make 6 digits, below 7, so ERROR_INCOMPLETE; "44" and "2071234567"
    // make 12 and pass; over 15 is ERROR_INVALID.
    int digits = code.length() + nationalNumber.length();
    if (digits < MIN_DIGITS) {
      return ERROR_INCOMPLETE;
    }
    if (digits > MAX_DIGITS) {
      return ERROR_INVALID;
    }
    PhoneNumber phoneNumber = new PhoneNumber(code, nationalNumber);
    try {
      // Sent before the token is made, so a failed send leaves no token and isDone stays false.
      handler.sendCode(phoneNumber);
    } catch (IOException e) {
      return ERROR_CONNECTION;
    }
    // withPhoneNumber returns a new state, so the presenter's own completionState keeps no number.
    token = new TokenResponse(completionState.withPhoneNumber(phoneNumber));
    if (view != null) {
      view.finishWithToken(token);
    }
    return ERROR_NONE;
  }
}
