/*
 * Takes one email field and, when the footer is tapped, checks it is non-empty and accepted by
 * EmailValidator before calling Parse's password reset request in the background. A non-cancelable
 * loading dialog covers the request and is dismissed when its callback runs. A failure shows
 * Parse's error message and leaves the screen open for another try.
 */
package com.wl.usrapp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import app.api.AppUtils;
import app.api.EmailValidator;
import app.theme.AppConfig;

import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Asks Parse to email a password reset link to the given address; the result is shown in an
 * alert, and the screen closes once the request has been accepted.
 */
public class ForgetPasswordActivity extends BaseActivity {

    EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Forgot Password", null);
        setActionBarMode(ActionBarMode.None);

        // Inflated into the base container before the email field is looked up, since findViewById
        // finds it only after this.
        LinearLayout baseContainer = (LinearLayout) findViewById(R.id.base_container);
        baseContainer.addView(getLayoutInflater().inflate(R.layout.activity_forget_password, null));
        emailField = (EditText) findViewById(R.id.forget_email);

        setFooterText("Reset Password");
        footerButton.setOnClickListener(this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Replaces the base menu icon with a back arrow once the base views are bound.
        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onClick(View v) {
        // Only the footer button is handled; any other click sent here is ignored.
        if (v.getId() == R.id.footer_btn) {
            requestReset();
        }
    }

    void requestReset() {
        // Trimmed once and used for both checks and the request, so surrounding spaces never reach
        // the validator or Parse.
        String email = emailField.getText().toString().trim();
        // The empty check runs first, so an empty field gets its own message instead of the
        // invalid-address one.
        if (email.isEmpty()) {
            AppUtils.createAlert(context, "Alert!", AppConfig.MSG_EMPTY_EMAIL, "Ok").show();
            return;
        }
        if (!new EmailValidator().isValid(email)) {
            AppUtils.createAlert(context, "Alert!", getString(R.string.invalid_email_address), "Ok").show();
            return;
        }

        // Not cancelable, so it blocks the footer while the request is pending.
        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", false, false, null);
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                loadingDialog.dismiss();
                // The screen stays open so the address can be corrected and sent again.
                if (e != null) {
                    AppUtils.createAlert(context, "Error!", e.getMessage(), "Ok").show();
                    return;
                }
                new AlertDialog.Builder(context)
                        .setTitle("")
                        .setMessage("A link to reset your password has been sent to your email.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
