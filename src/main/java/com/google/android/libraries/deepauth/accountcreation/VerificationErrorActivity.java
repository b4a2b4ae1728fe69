/*
 * Shows a verification failure screen whose title, subtitle and button text can come from the
 * flow's "verify_phone_number.*" custom strings, and finishes with result 4000 whether the user
 * taps the button or presses back.
 */
package com.google.android.libraries.deepauth.accountcreation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.FlowConfig;
import unnamed.MarkupText;
import unnamed.RetainingActivity;

public class VerificationErrorActivity extends RetainingActivity implements View.OnClickListener {
  private Button actionButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verification_error);
    actionButton = (Button) findViewById(R.id.verification_error_action_button);
    actionButton.setOnClickListener(this);

    Intent intent = getIntent();
    // The flow config must be in the "FLOW_CONFIG" extra; it is used without a null check.
    FlowConfig flowConfig = intent.getParcelableExtra("FLOW_CONFIG");
    String title = flowConfig.customStrings.get("verify_phone_number.title");
    TextView titleView = (TextView) findViewById(R.id.title);
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(MarkupText.parse(title, this));
      titleView.setMovementMethod(new LinkMovementMethod());
    }
    String subtitle = flowConfig.customStrings.get("verify_phone_number.subtitle");
    TextView subtitleView = (TextView) findViewById(R.id.verification_subtitle);
    // Subtitle is hidden unless custom text exists, while the title keeps its layout text when
    // none is set.
    if (!TextUtils.isEmpty(subtitle)) {
      subtitleView.setText(MarkupText.parse(subtitle, this));
      subtitleView.setMovementMethod(new LinkMovementMethod());
      subtitleView.setVisibility(View.VISIBLE);
    } else {
      subtitleView.setVisibility(View.GONE);
    }

    String actionButtonText = flowConfig.customStrings
        .get("verify_phone_number.action_button_text");
    if (!TextUtils.isEmpty(actionButtonText)) {
      actionButton.setText(actionButtonText);
    }
  }

  @Override
  public void onBackPressed() {
    setResult(4000);
    finish();
  }

  @Override
  public void onClick(View view) {
    // The activity is its own click listener, so the id check limits finishing to the action
    // button.
    if (view.getId() == actionButton.getId()) {
      setResult(4000);
      finish();
    }
  }
}
