/*
 * Collects a phone number for an account-creation flow and hands the work to an AddPhonePresenter,
 * which calls back through the AddPhoneView methods. onCreate reads the CompletionState from the
 * launching intent, builds a logger and reuses or creates the presenter. It then fills the title,
 * subtitle, fine print, error texts and button from the flow's custom strings or built-in
 * resources. The presenter is attached only between onStart and onStop and is handed back through
 * onRetainInstance. The screen ends with result 8000 plus the token, or 4000 on back press.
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

import unnamed.AddPhoneClickListener;
import unnamed.AddPhonePresenter;
import unnamed.AddPhoneView;
import unnamed.CompletionState;
import unnamed.FlowConfig;
import unnamed.FlowEvent;
import unnamed.FlowLogger;
import unnamed.FlowState;
import unnamed.FlowUtil;
import unnamed.LoggingServices;
import unnamed.MarkupText;
import unnamed.RetainingActivity;
import unnamed.ScreenState;
import unnamed.Styles;
import unnamed.TokenResponse;

public class EnterPhoneNumberActivity extends RetainingActivity implements AddPhoneView {

  /**
   * Screen state passed with every cancel log and to the button tracker, tying both to the
   * add-phone step.
   */
  public static final ScreenState addPhoneState = ScreenState.of(FlowState.STATE_ADD_PHONE);

  public AddPhonePresenter presenter;
  public FlowLogger flowLogger;

  public EditText phoneNumberField;
  public EditText countryCodeField;

  private CompletionState completionState;
  private FlowConfig flowConfig;

  public View formView;
  public View progressView;
  public TextView statusView;

  private TextView titleView;
  private TextView phoneDescriptionView;
  private Button actionButton;
  private TextView finePrintView;

  /**
   * Default fine print: the parsed custom "enter_phone_number.fine_print" markup if set, else the
   * built-in resource; showMessage(null) falls back to it.
   */
  private CharSequence finePrint;
  private CharSequence incompletePhoneError;
  private CharSequence invalidPhoneError;

  /**
   * The completion state goes in under "COMPLETION_STATE"; onCreate dereferences it with no null
   * check, so the extra is required.
   */
  public static Intent createIntent(Context context, CompletionState completionState) {
    return new Intent(context, EnterPhoneNumberActivity.class)
        .putExtra("COMPLETION_STATE", completionState);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    completionState = intent.getParcelableExtra("COMPLETION_STATE");

    flowConfig = completionState.getFlowConfig();

    // When this returns true, onCreate stops here, before any layout, logger or presenter is set
    // up.
    if (FlowUtil.finishIfNeeded(this, flowConfig)) {
      return;
    }
    flowLogger =
        new FlowLogger(
            getApplication(),
            flowConfig,
            LoggingServices.instance.getLogSink());

    setContentView(R.layout.activity_enter_phone_number);
    // Reuse the presenter retained across configuration changes, if any.
    if (getRetainedInstance() != null) {
      presenter = (AddPhonePresenter) getRetainedInstance();
    } else if (presenter == null) {
      presenter =
          new AddPhonePresenter(
              completionState, completionState.createAddPhoneHandler(getApplication()));
    }

    formView = findViewById(R.id.enter_phone_number_form);
    progressView = findViewById(R.id.progress_view);

    titleView = (TextView) findViewById(R.id.enter_phone_number_title);
    phoneDescriptionView = (TextView) findViewById(R.id.phone_number_description);
    actionButton = (Button) findViewById(R.id.action_button);
    phoneNumberField = (EditText) findViewById(R.id.phone_number);
    countryCodeField = (EditText) findViewById(R.id.country_code);
    statusView = (TextView) findViewById(R.id.status_view);

    // buttonClickListener is a field initializer, so it is already set once construction finishes,
    // even though it is declared at the bottom.
    actionButton.setOnClickListener(buttonClickListener);

    finePrintView = (TextView) findViewById(R.id.enter_phone_number_fine_print);

    // Prefill only on first creation; after recreation the fields keep the text the views restored
    // instead of being reset to the presenter's initial values.
    if (savedInstanceState == null) {
      phoneNumberField.setText(presenter.getInitialPhoneNumber());
      countryCodeField.setText(presenter.getInitialCountryCode());
    }

    // Each text below uses the flow's custom string when it is non-empty and otherwise keeps or
    // loads the built-in one; title, subtitle and fine print are parsed as markup, the rest are
    // set as plain text.
    Map<String, String> prefilledText = flowConfig.customStrings;
    String title = prefilledText.get("enter_phone_number.title");
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(MarkupText.parse(title, this));
      titleView.setMovementMethod(new LinkMovementMethod());
    } else {
      // Default title is the verify_account_title resource formatted with the flow's display name.
      titleView.setText(
          getResources().getString(R.string.verify_account_title, flowConfig.displayName));
    }

    String subtitle = prefilledText.get("enter_phone_number.subtitle");
    TextView subtitleView = (TextView) findViewById(R.id.enter_phone_number_subtitle);
    if (!TextUtils.isEmpty(subtitle)) {
      subtitleView.setText(MarkupText.parse(subtitle, this));
      subtitleView.setMovementMethod(new LinkMovementMethod());
      subtitleView.setVisibility(View.VISIBLE);
    } else {
      subtitleView.setVisibility(View.GONE);
    }

    String phoneDescription =
        prefilledText.get("enter_phone_number.phone_number_field_description");
    if (!TextUtils.isEmpty(phoneDescription)) {
      phoneDescriptionView.setText(phoneDescription);
    }

    String finePrint = prefilledText.get("enter_phone_number.fine_print");
    if (TextUtils.isEmpty(finePrint)) {
      this.finePrint = getResources().getText(R.string.enter_phone_number_page_fine_print);
    } else {
      this.finePrint = MarkupText.parse(finePrint, this);
    }

    // With auto start, nothing here shows the fine print or calls showForm; that waits for a later
    // showMessage or showForm call.
    if (!flowConfig.phoneSettings.autoStart) {
      showFinePrint(this.finePrint);
    } else {
      presenter.startAutomatically();
    }

    String incompleteError =
        prefilledText.get("enter_phone_number.incomplete_phone_number_error");
    String invalidError = prefilledText.get("enter_phone_number.invalid_phone_number_error");

    if (TextUtils.isEmpty(incompleteError)) {
      this.incompletePhoneError = getResources().getText(R.string.incomplete_phone_error);
    } else {
      this.incompletePhoneError = incompleteError;
    }
    if (TextUtils.isEmpty(invalidError)) {
      this.invalidPhoneError = getResources().getText(R.string.invalid_phone_error);
    } else {
      this.invalidPhoneError = invalidError;
    }

    String actionButtonText = prefilledText.get("enter_phone_number.action_button_text");
    if (!TextUtils.isEmpty(actionButtonText)) {
      actionButton.setText(actionButtonText);
    }

    Styles.styleWindow(this);

    flowLogger.trackButton(actionButton,
        addPhoneState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The presenter holds this view only while the activity is started; clearing it in onStop
    // keeps a retained presenter from pointing at a stopped activity.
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
    // Logged as a cancel only when the superclass reports the touch as handled.
    boolean outside = super.onTouchEvent(event);
    if (outside) {
      flowLogger.logEvent(
          addPhoneState,
          FlowEvent.EVENT_ADD_PHONE_CANCEL);
    }
    return outside;
  }

  @Override
  public void onBackPressed() {
    flowLogger.logEvent(
        addPhoneState,
        FlowEvent.EVENT_ADD_PHONE_CANCEL);
    // Back press ends the screen with result code 4000 and no data, after logging the cancel.
    setResult(4000);
    finish();
  }

  @Override
  public final void finishWithToken(TokenResponse token) {
    // Success result 8000 carries the token under "TOKEN_RESPONSE".
    setResult(
        8000, new Intent().putExtra("TOKEN_RESPONSE", token));
    finish();
  }

  /**
   * Maps a presenter error type to display text: incomplete and invalid use the custom or default
   * strings resolved in onCreate, connection errors always use the could_not_verify_phone
   * resource, and any unlisted type falls through to the invalid-number text.
   */
  public static CharSequence getErrorText(EnterPhoneNumberActivity activity, int errorType) {
    // Error types start at 1; 0 is not a valid type.
    switch (errorType) {
      case AddPhonePresenter.ERROR_NONE:
        throw new NullPointerException();
      case AddPhonePresenter.ERROR_INCOMPLETE:
        return activity.incompletePhoneError;
      case AddPhonePresenter.ERROR_CONNECTION:
        return activity.getText(R.string.could_not_verify_phone);
      case AddPhonePresenter.ERROR_INVALID:
      default:
        return activity.invalidPhoneError;
    }
  }

  @Override
  public final void showMessage(CharSequence message) {
    // Once the presenter reports it is done, messages are ignored and the fine print is left as
    // is; a null message restores the default fine print.
    if (!presenter.isDone()) {
      if (message != null) {
        showFinePrint(message);
      } else {
        showFinePrint(finePrint);
      }
    }
  }

  public final void showForm() {
    progressView.setVisibility(View.GONE);
    formView.setVisibility(View.VISIBLE);
  }

  /**
   * Links in the text respond to taps only with LinkMovementMethod set; the form is then revealed
   * and the progress view hidden.
   */
  private final void showFinePrint(CharSequence finePrintText) {
    finePrintView.setText(finePrintText);
    finePrintView.setMovementMethod(new LinkMovementMethod());
    showForm();
  }

  private final View.OnClickListener buttonClickListener =
      new AddPhoneClickListener(this);
}
