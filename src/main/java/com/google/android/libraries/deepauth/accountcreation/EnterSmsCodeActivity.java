/*
 * Collects the SMS verification code for the phone number already stored in the flow's
 * CompletionState, with a VerifyPhonePresenter doing the verification and calling back through
 * VerifyPhoneView. onCreate rejects a state without a phone number, then reuses or creates the
 * presenter and fills texts from the flow's custom strings, defaulting the subtitle to a message
 * built from that number. The presenter is attached only while the activity is started, and the
 * screen finishes with 8000 plus the token or 4000 on back press.
 */
package com.google.android.libraries.deepauth.accountcreation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import unnamed.CompletionState;
import unnamed.FlowConfig;
import unnamed.FlowEvent;
import unnamed.FlowLogger;
import unnamed.FlowState;
import unnamed.FlowUtil;
import unnamed.LoggingServices;
import unnamed.MarkupText;
import unnamed.PhoneNumber;
import unnamed.RetainingActivity;
import unnamed.ScreenState;
import unnamed.Styles;
import unnamed.TokenResponse;
import unnamed.VerifyCodeClickListener;
import unnamed.VerifyPhonePresenter;
import unnamed.VerifyPhoneView;

public class EnterSmsCodeActivity extends RetainingActivity implements VerifyPhoneView {

  public static final ScreenState verifyPhoneState = ScreenState.of(FlowState.STATE_VERIFY_PHONE);

  public VerifyPhonePresenter presenter;
  public FlowLogger flowLogger;

  public EditText codeField;
  public TextView errorView;

  private TextView titleView;
  private TextView subtitleView;
  private Button submitButton;

  public static Intent createIntent(Context context, CompletionState completionState) {
    return new Intent(context, EnterSmsCodeActivity.class)
        .putExtra("COMPLETION_STATE", completionState);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Required extra; it is dereferenced with no null check.
    CompletionState completionState = intent.getParcelableExtra("COMPLETION_STATE");

    FlowConfig flowConfig = completionState.getFlowConfig();

    if (FlowUtil.finishIfNeeded(this, flowConfig)) {
      return;
    }
    // Checked before the logger and layout are created, so a missing number ends the screen
    // through finishWithError without building any UI.
    if (completionState.getPhoneNumber() == null) {
      FlowUtil.finishWithError(this,
          new IllegalStateException("Missing phone number during verification."));
      return;
    }

    flowLogger =
        new FlowLogger(
            getApplication(),
            flowConfig,
            LoggingServices.instance.getLogSink());

    setContentView(R.layout.activity_enter_sms_code);
    // Reuse the presenter retained across configuration changes, if any.
    if (getRetainedInstance() != null) {
      presenter = (VerifyPhonePresenter) getRetainedInstance();
    } else if (presenter == null) {
      // Unlike the phone screen's presenter, this one receives only the handler built from the
      // completion state.
      presenter =
          new VerifyPhonePresenter(completionState.createVerifyPhoneHandler(getApplication()));
    }

    titleView = (TextView) findViewById(R.id.verify_phone_number_title);
    subtitleView = (TextView) findViewById(R.id.verify_phone_number_subtitle);
    errorView = (TextView) findViewById(R.id.error);

    submitButton = (Button) findViewById(R.id.action_button);
    submitButton.setOnClickListener(submitClickListener);

    codeField = (EditText) findViewById(R.id.verification_code);

    Map<String, String> prefilledText = flowConfig.customStrings;
    String title = prefilledText.get("verify_phone_number.title");
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(MarkupText.parse(title, this));
    }

    String subtitle = prefilledText.get("verify_phone_number.subtitle");
    if (!TextUtils.isEmpty(subtitle)) {
      subtitleView.setText(MarkupText.parse(subtitle, this));
    } else {
      // Show the country code and number joined when both are known, else the full number.
      PhoneNumber phoneNumber = presenter.handler.completionState.getPhoneNumber();
      String displayNumber;
      if (!TextUtils.isEmpty(phoneNumber.getCountryCode())
          && !TextUtils.isEmpty(phoneNumber.getNationalNumber())) {
        displayNumber = phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
      } else {
        displayNumber = phoneNumber.getFullNumber();
      }
      subtitleView.setText(
          getResources()
              .getString(
                  R.string.verification_code_page_subtitle,
                  displayNumber));
    }

    // Fine print shows only when a custom text exists; otherwise the view is hidden.
    String finePrint = prefilledText.get("verify_phone_number.fine_print");
    TextView finePrintView = (TextView) findViewById(R.id.verify_phone_number_fine_print);
    if (!TextUtils.isEmpty(finePrint)) {
      finePrintView.setText(MarkupText.parse(finePrint, this));
      finePrintView.setMovementMethod(new LinkMovementMethod());
      finePrintView.setVisibility(View.VISIBLE);
    } else {
      finePrintView.setVisibility(View.GONE);
    }

    String incompleteError =
        prefilledText.get("verify_phone_number.incomplete_verification_code_error");
    if (!TextUtils.isEmpty(incompleteError)) {
      // Only replaces the error view's text; this activity never changes that view's visibility.
      errorView.setText(incompleteError);
    }

    String actionButtonText = prefilledText.get("verify_phone_number.action_button_text");
    if (!TextUtils.isEmpty(actionButtonText)) {
      submitButton.setText(actionButtonText);
    }

    Styles.styleWindow(this);

    flowLogger.trackButton(submitButton,
        verifyPhoneState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Attached between onStart and onStop only, so the retained presenter is cleared of this view
    // when the activity stops.
    presenter.setView(this);
  }

  @Override
  protected void onStop() {
    presenter.setView(null);
    super.onStop();
  }

  @Override
  public final Object onRetainInstance() {
    return presenter;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean outside = super.onTouchEvent(event);
    // A touch the superclass reports as handled is logged as a verify-phone cancel.
    if (outside) {
      flowLogger.logEvent(
          verifyPhoneState,
          FlowEvent.EVENT_VERIFY_PHONE_CANCEL);
    }
    return outside;
  }

  @Override
  public void onBackPressed() {
    flowLogger.logEvent(
        verifyPhoneState,
        FlowEvent.EVENT_VERIFY_PHONE_CANCEL);
    // Back ends the screen with 4000 and no data, after the cancel is logged.
    setResult(4000);
    finish();
  }

  @Override
  public final void finishWithToken(TokenResponse token) {
    setResult(8000,
        new Intent().putExtra("TOKEN_RESPONSE", token));
    finish();
  }

  /**
   * Initialized during construction, so it is ready when onCreate sets it on the button.
   */
  private final View.OnClickListener submitClickListener =
      new VerifyCodeClickListener(this);
}
