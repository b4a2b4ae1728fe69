/*
 * Runs the phone-number step of an account-creation flow. onCreate reads a CompletionState from
 * the launching intent and returns early if FlowUtil finishes the screen. Otherwise it builds a
 * FlowLogger, reuses or creates an AddPhonePresenter, wires listeners, and fills texts from the
 * config's customStrings with resource fallbacks. The presenter gets this activity as its view in
 * onStart and loses it in onStop, and onRetainInstance hands it back so a recreated activity can
 * keep it. Results go to the caller as code 8000 with a TOKEN_RESPONSE extra, or 4000 when back is
 * pressed.
 */
package com.google.android.libraries.deepauth.accountcreation.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import unnamed.AddPhonePresenter;
import unnamed.AddPhoneView;
import unnamed.CompletionState;
import unnamed.CountryCodeWatcher;
import unnamed.FlowConfig;
import unnamed.FlowEvent;
import unnamed.FlowLogger;
import unnamed.FlowState;
import unnamed.FlowUtil;
import unnamed.LoggingServices;
import unnamed.MarkupText;
import unnamed.PhoneCancelClickListener;
import unnamed.PhoneFieldFocusListener;
import unnamed.PhoneNextClickListener;
import unnamed.RetainingActivity;
import unnamed.ScreenState;
import unnamed.Styles;
import unnamed.TokenResponse;

public class BbbEnterPhoneNumberActivity extends RetainingActivity implements AddPhoneView {

  /**
   * Screen tag passed with every event this activity logs and with the next button's tracking.
   */
  public static final ScreenState addPhoneState = ScreenState.of(FlowState.STATE_ADD_PHONE);

  /**
   * The completion state travels under the "COMPLETION_STATE" extra, and onCreate reads it back
   * from there. Without it, onCreate fails when it calls getFlowConfig.
   */
  public static Intent createIntent(Context context,
      CompletionState completionState) {
    Intent intent = new Intent(context, BbbEnterPhoneNumberActivity.class);
    intent.putExtra("COMPLETION_STATE", completionState);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    completionState = getIntent().getParcelableExtra("COMPLETION_STATE");
    config = completionState.getFlowConfig();
    // When the guard ends the screen, nothing below runs: no layout, logger or presenter is set up.
    if (FlowUtil.finishIfNeeded(this, config)) {
      return;
    }
    // The logger needs the config read above, so it is built after the guard.
    eventLogger = new FlowLogger(getApplication(), config, LoggingServices.instance.getLogSink());
    setContentView(R.layout.activity_bbb_phone_number_entry); // Inflate the activity view.

    // Reuse the retained presenter if there is one.
    if (getRetainedInstance() != null) {
      // Reusing the retained presenter keeps its state across recreation instead of starting a
      // fresh one.
      presenter = (AddPhonePresenter) getRetainedInstance();
    } else if (presenter == null) {
      // A new presenter gets the completion state plus a handler that the state builds from the
      // application context.
      presenter = new AddPhonePresenter(
          completionState, completionState.createAddPhoneHandler(getApplication()));
    }

    // Get references to layout.
    contentView = findViewById(R.id.main_content);
    loadingView = findViewById(R.id.loading_content);
    titleText = (TextView) findViewById(R.id.title);
    phoneFieldDescription = (TextView) findViewById(R.id.phone_field_description);
    nextButton = (Button) findViewById(R.id.next_button);
    cancelButton = (Button) findViewById(R.id.cancel_button);
    countryCodeField = (EditText) findViewById(R.id.country_code);
    phoneNumberField = (EditText) findViewById(R.id.phone_number);
    phoneNumberHint = (TextView) findViewById(R.id.phone_number_hint);
    errorText = (TextView) findViewById(R.id.error_text);

    // Set click listeners.
    nextButton.setOnClickListener(nextClickListener);
    cancelButton.setOnClickListener(cancelClickListener);

    // Style the title and buttons.
    Styles.styleHeading(titleText);
    Styles.styleHeading(nextButton);
    Styles.styleHeading(cancelButton);

    // Style the body text and fields.
    Styles.styleBody(phoneFieldDescription);
    Styles.styleBody(countryCodeField);  // Country code.
    Styles.styleBody(phoneNumberField);  // Phone number.
    Styles.styleBody(phoneNumberHint);
    Styles.styleBody(errorText);

    // Country code text watcher.
    countryCodeField.addTextChangedListener(phoneTextWatcher);
    phoneNumberField.setOnFocusChangeListener(focusListener);

    // Prefill the fields unless the state is being restored.
    if (savedInstanceState == null) {
      // A plus sign is prefixed to the presenter's code, so a code of 1 shows as +1.
      String countryCode = "+" + presenter.getInitialCountryCode();
      countryCodeField.setText(countryCode);
      phoneNumberField.setText(presenter.getInitialPhoneNumber());
    }

    // Apply text from config.
    Map<String, String> experimentValues = config.customStrings;
    String title = experimentValues.get("enter_phone_number.title");
    if (!TextUtils.isEmpty(title)) {
      titleText.setText(MarkupText.parse(title, this));
      // LinkMovementMethod lets links in the parsed markup respond to taps.
      titleText.setMovementMethod(new LinkMovementMethod());
    } else {
      titleText.setText(getResources().getString(R.string.phone_number_title));
    }

    String subtitle = experimentValues.get("enter_phone_number.subtitle");
    TextView subtitleText = (TextView) findViewById(R.id.subtitle);
    if (!TextUtils.isEmpty(subtitle)) {
      subtitleText.setText(MarkupText.parse(subtitle, this));
      subtitleText.setMovementMethod(new LinkMovementMethod());
      subtitleText.setVisibility(View.VISIBLE);
    } else {
      // With no configured subtitle the view is removed from the layout rather than left blank.
      subtitleText.setVisibility(View.GONE);
    }

    String phoneFieldDescriptionText =
        experimentValues.get("enter_phone_number.phone_number_field_description");
    // There is no else branch here: without config text the description keeps the text set in the
    // layout.
    if (!TextUtils.isEmpty(phoneFieldDescriptionText)) {
      phoneFieldDescription.setText(phoneFieldDescriptionText);
    }

    String finePrint = experimentValues.get("enter_phone_number.fine_print");
    if (TextUtils.isEmpty(finePrint)) {
      // getText keeps any styling in the resource string, unlike the getString used for the title.
      finePrintText = getResources().getText(R.string.phone_number_fine_print);
    } else {
      finePrintText = MarkupText.parse(finePrint, this);
    }

    // Without autoStart the fine print goes in the error area and the content shows at once.
    // Otherwise the content stays hidden until the presenter reports back.
    if (!config.phoneSettings.autoStart) {
      // showError also swaps the loading view for the content.
      showError(finePrintText);
    } else {
      presenter.startAutomatically();
    }

    // If no error is provided, choose default error
    String incompletePhoneNumberError =
        experimentValues.get("enter_phone_number.incomplete_phone_number_error");
    String invalidPhoneNumberError =
        experimentValues.get("enter_phone_number.invalid_phone_number_error");
    // Both error texts are resolved once here and read later by getErrorMessage.
    if (TextUtils.isEmpty(incompletePhoneNumberError)) {
      incompletePhoneError =
          getResources().getText(R.string.enter_phone_number_incomplete_phone_number_error);
    } else {
      incompletePhoneError = incompletePhoneNumberError;
    }
    if (TextUtils.isEmpty(invalidPhoneNumberError)) {
      invalidPhoneError =
          getResources().getText(R.string.enter_phone_number_invalid_phone_number_error);
    } else {
      invalidPhoneError = invalidPhoneNumberError;
    }

    String nextButtonText = experimentValues.get("enter_phone_number.action_button_text");
    if (!TextUtils.isEmpty(nextButtonText)) {
      nextButton.setText(nextButtonText);
    }

    Styles.styleWindow(this);

    eventLogger.trackButton(nextButton, addPhoneState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with setView(null) in onStop, so the presenter is handed this activity only while it
    // is started.
    presenter.setView(this);
  }

  @Override
  protected void onStop() {
    presenter.setView(null);
    super.onStop();
  }

  @Override
  public final Object onRetainInstance() {
    // The object returned here is what onCreate expects back from getRetainedInstance, hence that
    // cast to AddPhonePresenter.
    return presenter;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Activity.onTouchEvent returns true when a touch outside a window set to close on outside
    // touch finishes the activity, so a consumed event is logged as a cancel.
    boolean eventConsumed = super.onTouchEvent(event);
    if (eventConsumed) {
      eventLogger.logEvent(addPhoneState, FlowEvent.EVENT_ADD_PHONE_CANCEL);
    }
    return eventConsumed;
  }

  /**
   * Logs the cancellation and returns result code 4000 to the caller.
   */
  @Override
  public void onBackPressed() {
    eventLogger.logEvent(addPhoneState, FlowEvent.EVENT_ADD_PHONE_CANCEL);
    // Result 4000 carries no data, so the caller gets no token.
    setResult(4000);
    finish();
  }

  @Override
  public final void finishWithToken(TokenResponse tokenResponse) {
    // Result 8000 signals success, and the token response goes back under the TOKEN_RESPONSE
    // extra.
    setResult(8000, new Intent().putExtra("TOKEN_RESPONSE", tokenResponse));
    finish();
  }

  @Override
  public final void showMessage(CharSequence errorText) {
    // Errors are dropped once the presenter is done. A null error falls back to the fine print.
    if (!presenter.isDone()) {
      if (errorText != null) {
        this.showError(errorText);
      } else {
        this.showError(finePrintText);
      }
    }
  }

  public final void showContentView() {
    // Hides the loading view and shows the form. showError calls this, so any message also reveals
    // the form.
    loadingView.setVisibility(View.GONE);
    contentView.setVisibility(View.VISIBLE);
  }

  private final void showError(CharSequence errorText) {
    this.errorText.setText(errorText);
    // Links in configured error or fine-print markup respond to taps only with this movement
    // method.
    this.errorText.setMovementMethod(new LinkMovementMethod());
    showContentView();
  }

  private final View.OnClickListener nextClickListener = new PhoneNextClickListener(this);

  private final View.OnClickListener cancelClickListener = new PhoneCancelClickListener(this);

  private final TextWatcher phoneTextWatcher = new CountryCodeWatcher(this);

  /**
   * Unlike the other listeners this one is public. onCreate attaches it to the phone field.
   */
  public final View.OnFocusChangeListener focusListener = new PhoneFieldFocusListener(this);

  private TextView phoneFieldDescription;
  public View loadingView;
  public View contentView;
  private TextView titleText;
  public EditText countryCodeField;
  public EditText phoneNumberField;
  public TextView phoneNumberHint;
  private Button nextButton;
  private Button cancelButton;
  private TextView errorText;
  private CompletionState completionState;
  /**
   * These three texts are set in onCreate from config or resources. The two error texts are
   * returned by getErrorMessage, and finePrintText is the fallback for showMessage.
   */
  private CharSequence invalidPhoneError;
  private CharSequence incompletePhoneError;
  private CharSequence finePrintText;
  private FlowConfig config;
  /**
   * Created or recovered in onCreate and handed back through onRetainInstance.
   */
  public AddPhonePresenter presenter;
  public FlowLogger eventLogger;

  /**
   * Maps an error code to its message text.
   */
  public static CharSequence getErrorMessage(
      BbbEnterPhoneNumberActivity activity, int error) {
    // ERROR_NONE has no message: passing it throws, so callers must pass a real error code.
    if (error == AddPhonePresenter.ERROR_NONE) {
      throw new NullPointerException();
    }
    // For example, ERROR_CONNECTION always yields the resource text, because config cannot replace
    // it here. Any code other than the two named ones maps to the invalid-number text.
    switch (error) {
      case AddPhonePresenter.ERROR_INCOMPLETE:
        return activity.incompletePhoneError;
      case AddPhonePresenter.ERROR_CONNECTION:
        return activity.getText(R.string.enter_phone_number_internet_connection_error);
      default:
        return activity.invalidPhoneError;
    }
  }
}
