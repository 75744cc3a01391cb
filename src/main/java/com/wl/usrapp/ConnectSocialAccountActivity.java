/*
 * Shows a fixed message, the social email from Session in a field, and a password field under a
 * "Connect" footer button, all inside the base screen's container. Tapping the footer checks the
 * password, logs in with Parse in the background, then asks Session to link the social account.
 * Only when both callbacks succeed does it open the phone number screen and close itself. One
 * loading dialog spans both network steps and is dismissed by whichever step ends the flow.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import app.api.AppUtils;
import app.order.Session;
import app.theme.AppConfig;

import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Opened when a Google sign-in finds its email already used by an account: the user signs in to
 * that account with its password, and the Google account is then linked to it.
 */
public class ConnectSocialAccountActivity extends BaseActivity {

    /**
     * Read on each connect attempt; the email field is never read back, so editing it does not
     * change the login, which always uses Session.getSocialEmail().
     */
    EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Connect Account", null);
        setActionBarMode(ActionBarMode.None);

        // The layout is inflated into the base container first, because the findViewById calls
        // below only find views once it has been added.
        LinearLayout baseContainer = (LinearLayout) findViewById(R.id.base_container);
        baseContainer.addView(getLayoutInflater().inflate(R.layout.activity_connect_social_account, null));
        ((TextView) findViewById(R.id.connect_message)).setText(
                "An account with this email already exists. Enter its password to connect your Google sign-in to it.");
        ((EditText) findViewById(R.id.connect_email)).setText(Session.getSocialEmail());
        passwordField = (EditText) findViewById(R.id.connect_password);

        // The footer button belongs to the base activity; its clicks come back through onClick
        // below.
        setFooterText("Connect");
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
            connectAccount();
        }
    }

    /**
     * Signs in with the email as username; only once that succeeds is the social account linked.
     */
    void connectAccount() {
        String password = passwordField.getText().toString().trim();
        // Trimmed first, so a password of only spaces counts as empty and no request is made.
        if (password.isEmpty()) {
            AppUtils.createAlert(context, "Alert!", AppConfig.MSG_EMPTY_PASSWORD, "Ok").show();
            return;
        }

        // Not cancelable, so it stays up until one of the callbacks below dismisses it.
        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", false, false, null);
        ParseUser.logInInBackground(Session.getSocialEmail(), password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // A failed login dismisses the dialog and stops here; linking is never attempted.
                if (e != null) {
                    loadingDialog.dismiss();
                    AppUtils.createAlert(context, "SignIn Failed", e.getMessage(), "Ok").show();
                    return;
                }
                // The dialog stays open during the link save and is dismissed in its callback
                // whatever the outcome.
                Session.linkSocialAccount(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        loadingDialog.dismiss();
                        if (e != null) {
                            AppUtils.createAlert(context, "SignIn Failed", e.getMessage(), "Ok").show();
                            return;
                        }
                        startActivity(new Intent(context, ProvidePhoneNumber.class));
                        // Closing this screen keeps Back on the phone number screen from returning
                        // to the password prompt.
                        finish();
                    }
                });
            }
        });
    }
}
