/*
 * Collects a name and phone number for the signed-in user, pre-filling the name and a read-only
 * email from the session user and showing the profile picture and a sign-in source icon. The
 * footer Save button runs validateInput, then writes name and phone onto the session's AppUser and
 * saves it in the background behind a loading dialog. On success a dialog's Ok closes the screen;
 * on failure the error is shown, and an invalid session token also logs the user out. The menu
 * icon is hidden and disabled in bindViews and enabled again in onStop.
 */
package com.wl.usrapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.api.AppUtils;
import app.order.AppUser;
import app.order.Session;
import app.theme.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

public class ProvidePhoneNumber extends BaseActivity {

    EditText nameField, emailField, phoneField;
    /**
     * Read once when the activity is constructed, so a later change to Session.appUser is not seen
     * by this screen.
     */
    AppUser user = Session.appUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles(null, null);
        setActionBarMode(ActionBarMode.None);
        setFooterText("Save");
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the disable done in bindViews once this screen stops being visible.
        menuIcon.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.footer_btn){
            saveUserDetails();
        }
    }

    @Override
    protected void  bindViews(){
        super.bindViews();

        menuIcon.setVisibility(View.GONE);
        menuIcon.setEnabled(false);
    }

    private void init(){
        LinearLayout baseView = (LinearLayout) findViewById(R.id.base_container);
        LayoutInflater inflater = getLayoutInflater() ;
        View internalView = inflater.inflate(R.layout.activity_socail_login,null);
        baseView.addView(internalView);

        footerButton.setOnClickListener(this);
        nameField = (EditText)findViewById(R.id.nameSocialLoginEdtTxt);
        phoneField = (EditText)findViewById(R.id.phoneNumberSocailEdtTxt);
        emailField = (EditText)findViewById(R.id.emailSocailLoginEdtTxt);
        ImageView profilePic = (ImageView)findViewById(R.id.profilePicImageVw);
       ImageView loginType = (ImageView)findViewById(R.id.socailIcon);
        nameField.setText(user.getName());
        emailField.setText(user.getEmail());
        emailField.setEnabled(false);
        // The constructor taking a country code exists only from Lollipop on; older versions use
        // the no-argument form, which formats by the device's default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        } else {
            phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        DrawableTypeRequest<String> profilePicRequest = Glide.with(context).load(Session.getProfilePictureUrl());
        profilePicRequest.placeholder(R.drawable.com_facebook_profile_picture_blank_portrait);
        profilePicRequest.into(profilePic);
        // Any login source other than the Google value shows the Facebook icon.
        loginType.setBackgroundResource(Session.getLoginSource().equals(AppConfig.loginSourceGoogle) ? R.drawable.google_logo : R.drawable.com_facebook_button_icon_blue);

    }

    void showSuccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("User detail updated.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog and keeps the user on this screen.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    void saveUserDetails() {
        String errorMessage = validateInput();
        if (errorMessage != null ) {
            AppUtils.createAlert(context, "Alert!", errorMessage, "Ok").show();
            return;
        }

        // Shown before the save starts and dismissed first thing in the callback, whether the save
        // succeeded or failed.
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", false, false, null);
        // validated user details. now update user detail on back end.
        user.setName(nameField.getText().toString());
        user.setPhoneNumber(phoneField.getText().toString());
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    showSuccessDialog();
                } else {
                    AppUtils.createAlert(context, "Alert!", e.getLocalizedMessage(), "Ok").show();
                    // After the alert, an invalid session token also ends the local session.
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        Session.logOut();
                    }

                }
            }
        });
    }

    /**
     * Returns the message of the first empty field in order name, email, phone, or null when all
     * have text; trimming makes whitespace-only input count as empty. Email is checked even though
     * its field is disabled.
     */
    String validateInput() {
        if (nameField.getText().toString().trim().length() == 0) {
            return "Please enter name";
        }
        if (emailField.getText().toString().trim().length() == 0) {
            return "Please enter your email id";
        }
        if (phoneField.getText().toString().trim().length() == 0) {
            return "please enter mobile number";
        }
        return null;
    }
}
