/*
 * Runs the SMS-code step of the same flow. onCreate reads the CompletionState from the intent and
 * ends early if FlowUtil finishes the screen. Otherwise it sets up a FlowLogger, reuses or creates
 * a VerifyPhonePresenter, and fills the title, fine print, error text and buttons from
 * customStrings. The presenter gets this view between onStart and onStop and is returned through
 * onRetainInstance. On success the token state is advanced past account creation before it goes
 * back with code 8000, and back press returns 4000.
 */
package com.google.android.libraries.deepauth.accountcreation.ui;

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
import unnamed.FlowStep;
import unnamed.FlowUtil;
import unnamed.LoggingServices;
import unnamed.MarkupText;
import unnamed.RetainingActivity;
import unnamed.ScreenState;
import unnamed.SmsCancelClickListener;
import unnamed.SmsSubmitClickListener;
import unnamed.Styles;
import unnamed.TokenResponse;
import unnamed.VerifyPhonePresenter;
import unnamed.VerifyPhoneView;

/**
 * Activity that prompts for the SMS verification code.
 */
public class BbbEnterSmsCodeActivity extends RetainingActivity implements VerifyPhoneView {

  public static final ScreenState verifyPhoneState = ScreenState.of(FlowState.STATE_VERIFY_PHONE);

  public static Intent createIntent(Context context,
      CompletionState completionState) {
    Intent intent = new Intent(context, BbbEnterSmsCodeActivity.class);
    intent.putExtra("COMPLETION_STATE", completionState);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is the extra set by createIntent. It is dereferenced at once, so launching without it
    // fails.
    CompletionState completionState = getIntent().getParcelableExtra("COMPLETION_STATE");
    FlowConfig config = completionState.getFlowConfig();
    if (FlowUtil.finishIfNeeded(this, config)) {
      return;
    }
    eventLogger = new FlowLogger(getApplication(), config, LoggingServices.instance.getLogSink());
    setContentView(R.layout.activity_bbb_sms_verification_code);
    // The full number is kept for the default subtitle below.
    phoneNumber = completionState.getPhoneNumber().getFullNumber();

    // Reuse the retained presenter if there is one.
    if (getRetainedInstance() != null) {
      presenter = (VerifyPhonePresenter) getRetainedInstance();
    } else if (presenter == null) {
      // Unlike the phone screen's presenter, this one gets only the handler, not the completion
      // state.
      presenter = new VerifyPhonePresenter(
          completionState.createVerifyPhoneHandler(getApplication()));
    }

    // Get references to layout.
    titleText = (TextView) findViewById(R.id.title);
    subtitleText = (TextView) findViewById(R.id.subtitle);
    incompleteCodeError = (TextView) findViewById(R.id.incomplete_code_error);
    smsCodeField = (EditText) findViewById(R.id.sms_code);
    submitButton = (Button) findViewById(R.id.submit_button);
    cancelButton = (Button) findViewById(R.id.cancel_button);

    Map<String, String> experimentValues = config.customStrings;

    // Apply text from config and styles.
    String title = experimentValues.get("verify_phone_number.title");
    // Styling runs even when the title keeps its layout text.
    Styles.styleHeading(titleText);
    if (!TextUtils.isEmpty(title)) {
      titleText.setText(MarkupText.parse(title, this));
    }

    String subtitle = experimentValues.get("verify_phone_number.subtitle");
    Styles.styleBody(subtitleText);
    if (!TextUtils.isEmpty(subtitle)) {
      subtitleText.setText(MarkupText.parse(subtitle, this));
    } else {
      // The number fills the resource's format argument, so the default subtitle includes the
      // phone number from the completion state.
      subtitleText.setText(getResources().getString(R.string.sms_verification_subtitle,
          phoneNumber));
    }
    Styles.styleBody(smsCodeField);
    // Focus starts in the code field so typing can begin at once.
    smsCodeField.requestFocus();

    Styles.styleWindow(this);
    // Apply auxiliary text from config and make it clickable.
    String finePrint = experimentValues.get("verify_phone_number.fine_print");
    TextView finePrintView = (TextView) findViewById(R.id.sms_verification_fine_print);
    Styles.styleBody(finePrintView);
    // Unlike the phone screen, this screen keeps fine print in its own view and hides that view
    // when nothing is configured.
    if (!TextUtils.isEmpty(finePrint)) {
      finePrintView.setText(MarkupText.parse(finePrint, this));
      finePrintView.setMovementMethod(new LinkMovementMethod());
      finePrintView.setVisibility(View.VISIBLE);
    } else {
      finePrintView.setVisibility(View.GONE);
    }

    //If no error is provided, keep the default error
    String incompleteCodeError =
        experimentValues.get("verify_phone_number.incomplete_verification_code_error");
    // The local string shadows the field of the same name, so this. is needed to reach the
    // TextView.
    Styles.styleBody(this.incompleteCodeError);
    if (!TextUtils.isEmpty(incompleteCodeError)) {
      this.incompleteCodeError.setText(incompleteCodeError);
    }

    // Set button click listeners.
    String submitButtonText = experimentValues.get("verify_phone_number.action_button_text");
    submitButton.setOnClickListener(submitClickListener);
    Styles.styleHeading(submitButton);
    if (!TextUtils.isEmpty(submitButtonText)) {
      submitButton.setText(submitButtonText);
    }

    // The cancel button's listener, styling and optional label are set in showCancelButton.
    showCancelButton(experimentValues.get("verify_phone_number.cancel_button_text"));

    eventLogger.trackButton(submitButton, verifyPhoneState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with setView(null) in onStop, so the presenter holds this view only while it is
    // started.
    presenter.setView(this);
  }

  @Override
  protected void onStop() {
    presenter.setView(null);
    super.onStop();
  }

  @Override
  public final Object onRetainInstance() {
    // Recovered in onCreate through getRetainedInstance, which is cast to VerifyPhonePresenter.
    return presenter;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A true result means the framework closed the activity on an outside touch, which is logged
    // as a cancel.
    boolean eventConsumed = super.onTouchEvent(event);
    if (eventConsumed) {
      eventLogger.logEvent(verifyPhoneState, FlowEvent.EVENT_VERIFY_PHONE_CANCEL);
    }
    return eventConsumed;
  }

  /**
   * Logs the cancellation and returns result code 4000 to the caller.
   */
  @Override
  public void onBackPressed() {
    eventLogger.logEvent(verifyPhoneState, FlowEvent.EVENT_VERIFY_PHONE_CANCEL);
    setResult(4000);
    finish();
  }

  @Override
  public final void finishWithToken(TokenResponse tokenResponse) {
    // A state still at account creation is moved on to the finishing step before it is returned.
    if (tokenResponse.state.getStep() == FlowStep.CREATE_ACCOUNT) {
      CompletionState state = tokenResponse.state.withStep(FlowStep.FINISH_CREATE_ACCOUNT);
      // Only the advanced state is carried over, because the new TokenResponse is built from that
      // state alone.
      tokenResponse = new TokenResponse(state);
    }
    // Code 8000 returns the response, rewritten or not, under TOKEN_RESPONSE.
    setResult(8000, new Intent().putExtra("TOKEN_RESPONSE", tokenResponse));
    finish();
  }

  /**
   * These are built in field initializers, so both listeners exist before onCreate attaches them.
   */
  private final View.OnClickListener submitClickListener = new SmsSubmitClickListener(this);

  private final View.OnClickListener cancelClickListener = new SmsCancelClickListener(this);

  public FlowLogger eventLogger;
  private String phoneNumber;
  public EditText smsCodeField;
  private TextView titleText;
  private TextView subtitleText;
  public TextView incompleteCodeError;
  private Button submitButton;
  private Button cancelButton;
  public VerifyPhonePresenter presenter;

  /**
   * Attaches the cancel listener and heading style, and replaces the label only when the text is
   * non-empty.
   */
  private final void showCancelButton(String text) {
    cancelButton.setOnClickListener(cancelClickListener);
    Styles.styleHeading(cancelButton);
    if (!TextUtils.isEmpty(text)) {
      cancelButton.setText(text);
    }
  }
}
