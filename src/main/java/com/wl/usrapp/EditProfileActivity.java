/*
 * Loads the current AppUser once in onCreate, fills a name field and a US-formatted phone field
 * from it, and saves both when the footer is tapped. Saving first checks that neither trimmed
 * field is empty, then writes the trimmed values into that same user object and saves it to Parse
 * in the background behind a non-cancelable loading dialog. On success a confirmation dialog
 * closes the screen when its Ok is pressed; on failure the error message is shown and the screen
 * stays open.
 */
package com.wl.usrapp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.api.AppUtils;
import app.order.AppUser;
import app.order.Session;
import app.theme.AppConfig;

import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Edits the signed-in user's name and phone number and saves them to Parse.
 */
public class EditProfileActivity extends BaseActivity {

    EditText nameField, phoneField;
    /**
     * Fetched in onCreate and reused by saveProfile, so the save writes to the object loaded when
     * the screen opened.
     */
    AppUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the fields are filled, since they are set from this user's name and
        // phone number.
        user = AppUser.getCurrent();
        setTitles(AppConfig.EDIT_PROFILE, null);
        setActionBarMode(ActionBarMode.None);

        LinearLayout baseContainer = (LinearLayout) findViewById(R.id.base_container);
        baseContainer.addView(getLayoutInflater().inflate(R.layout.activity_edit_profile, null));
        nameField = (EditText) findViewById(R.id.nameSocialLoginEdtTxt);
        phoneField = (EditText) findViewById(R.id.phoneNumberSocailEdtTxt);
        // Formats the digits as a US number while typing, so the saved phone string carries
        // whatever formatting characters the watcher inserts.
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        nameField.setText(user.getName());
        // Set after the watcher is attached, so the stored number is also passed through the
        // formatter when it is shown.
        phoneField.setText(user.getPhoneNumber());

        setFooterText(getString(R.string.saveProfile));
        footerButton.setOnClickListener(this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.footer_btn) {
            saveProfile();
        }
    }

    void saveProfile() {
        // Checked name first, then phone, so only the first empty field is reported.
        if (nameField.getText().toString().trim().isEmpty()) {
            AppUtils.createAlert(context, "Alert!", AppConfig.MSG_EMPTY_NAME, "Ok").show();
            return;
        }
        if (phoneField.getText().toString().trim().isEmpty()) {
            AppUtils.createAlert(context, "Alert!", AppConfig.MSG_EMPTY_PHONE, "Ok").show();
            return;
        }

        final LoadingDialog progressDialog = LoadingDialog.show(context, "", false, false, null);
        // Trimmed values are stored, so the saved name and phone never carry surrounding spaces.
        user.setName(nameField.getText().toString().trim());
        user.setPhoneNumber(phoneField.getText().toString().trim());
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Dismissed before either result is shown, so the alert or confirmation is not
                // covered by the spinner.
                progressDialog.dismiss();
                if (e != null) {
                    AppUtils.createAlert(context, "Alert!", e.getLocalizedMessage(), "Ok").show();
                    // An invalid session (code 209) signs the user out, as on the phone number
                    // screen.
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        Session.logOut();
                    }
                    return;
                }
                // The screen closes only from this dialog's Ok button, so the user sees the
                // confirmation before leaving.
                new AlertDialog.Builder(context)
                        .setTitle("")
                        .setMessage("User detail updated.")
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
