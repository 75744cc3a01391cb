/*
 * Collects name, email, password and phone, checks that none is empty, and registers a Parse user
 * through AppUser, closing the screen once sign-up succeeds. setupViews wires the fields, the logo
 * loaded with Glide, the sign-in link and a terms line with two tappable links. onClick sends
 * sign-up presses to signUp, which runs validateFields before calling the server.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SignUpCallback;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import app.api.AppUtils;
import app.order.AppUser;
import app.order.RestaurantStore;
import app.theme.AppConfig;

import freshbytes.salvatoreitalianrestaurant.R;

import lib.progress.LoadingDialog;

public class SignUpActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate before setupViews, which passes it to Glide; the alerts in signUp also use
     * it.
     */
    Context context;
    // Edit Text
    EditText phoneEditText, passwordEditText, emailEditText, nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        context = this;
        setupViews();
    }

    /*
     * ===============================================================
     * VALIDATION
     * ===============================================================
     */
    private String validateFields(){
        // Checks run name, email, password, phone, and the message for the first empty one is
        // returned; null means all are filled. For example, an empty email and an empty phone give
        // only MSG_EMPTY_EMAIL.
        if (nameEditText.getText().toString().isEmpty()) {
            return AppConfig.MSG_EMPTY_NAME;
        }
        if (emailEditText.getText().toString().isEmpty()) {
            return AppConfig.MSG_EMPTY_EMAIL;
        }
        else if (passwordEditText.getText().toString().isEmpty()) {
            return AppConfig.MSG_EMPTY_PASSWORD;
        }
        else if (phoneEditText.getText().toString().isEmpty()) {
            return AppConfig.MSG_EMPTY_PHONE;
        }
        return null;
    }

    /*
     * ===============================================================
     * SETUP VIEWS
     * ===============================================================
     */
    private void setupViews() {
        // Terms
        setupTermsText((TextView) findViewById(R.id.signUpHyperLinksTxtVw));

        // Link To sign in
        LinearLayout signInLayout = (LinearLayout) findViewById(R.id.sign_in_ll);
        signInLayout.setOnClickListener(this);

        // Sign Up Button
        Button signUpButton = (Button) findViewById(R.id.signUpBtn);
        signUpButton.setOnClickListener(this);

        // Logo
        ImageView mLogoImgVw = (ImageView) findViewById(R.id.logoImageVw);
        // The placeholder shows while the store logo loads.
        DrawableTypeRequest<String> logoRequestBuilder = Glide.with(context
        ).load(RestaurantStore.getLogoUrl());
        logoRequestBuilder.placeholder(R.drawable.ic_fresh_bytes_logo);
        logoRequestBuilder.into(mLogoImgVw);

        // Initialize the Edit Text param
        phoneEditText = (EditText) findViewById(R.id.phoneNumberSignupEdtTxt);
        passwordEditText = (EditText) findViewById(R.id.passwordSignupEdtTxt);
        emailEditText = (EditText) findViewById(R.id.emailSignupEdtTxt);
        nameEditText = (EditText) findViewById(R.id.nameRegisterEdtTxt);

        // The country-code constructor exists from API 21; older versions use the default locale's
        // formatting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        } else {
            phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }}

    private void setupTermsText(TextView textView) {
        // Each link span is set right after its text is appended and is measured back from the
        // end: "Terms of services" is 17 characters and " Privacy Policy" 15, so the second link
        // includes its leading space. Changing either text means changing its offset.
        SpannableStringBuilder stb = new SpannableStringBuilder("By creating an account, you are agreeing to the ");
        stb.append("Terms of services");
        stb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // A missing browser is caught, so the tap does nothing instead of crashing.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URL_TERMS_OF_SERVICES)));
                    startActivity(i);
                }catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }, stb.length() - 17, stb.length(), 0);

        stb.append(" and");
        stb.append(" Privacy Policy");
        stb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URL_POLICY_OF_PRIVACY)));
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }, stb.length() - 15, stb.length(), 0);
        stb.append(" of Example Apps");
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(stb, TextView.BufferType.SPANNABLE);
    }

    /*
  * ===============================================================
  * MANAGE ACTIONS
  * ===============================================================
  */
    // Handle button clicks
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sign_in_ll:
                // The sign-in link just closes this screen.
                finish();
                break;

            case R.id.signUpBtn:
                signUp();
                break;
        }
    }

    //SignUp User
    private void signUp() {
        // Validation failures stop here with an alert, before any loading dialog is shown.
        String error = validateFields();
        if(error != null){
            AppUtils.createAlert(context, "Alert!", error, "Ok").show();
            return;
        }
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", false, false, null);

        AppUser user = new AppUser();
        // The trimmed email serves as both the username and the email.
        user.setUsername(emailEditText.getText().toString().trim());
        user.setEmail(emailEditText.getText().toString().trim());
        user.setPassword(passwordEditText.getText().toString().trim());
        user.setName(nameEditText.getText().toString().trim());
        user.setPhoneNumber(phoneEditText.getText().toString().trim());

        // Register the user and close activity on success
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                // The dialog closes on both outcomes. On success the user's ACL is ensured before
                // the screen finishes; on failure the Parse message is shown and the form keeps
                // its input.
                progressDialog.dismiss();
                if (e == null) {
                    AppUser.ensureAcl();
                    finish();
                }else{
                    AppUtils.createAlert(context, "Alert!", e.getLocalizedMessage(), "Ok").show();
                }
            }
        });
    }


}
