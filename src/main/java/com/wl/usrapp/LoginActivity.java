/*
 * Sign-in screen that logs a user in three ways: email and password through Parse, Facebook
 * through Session, and Google through a GoogleApiClient. onCreate runs init, which wires the views
 * and calls setupGoogleSignIn, so the client exists before onStart connects it. Taps arrive at
 * onClick, and results from the Google and Facebook screens come back through onActivityResult.
 * Both social flows use the same ActionCallback pattern: a message opens the
 * connect-social-account screen, a cancel finishes, a failure shows an alert, and completion moves
 * on to the phone number screen. onResume closes the screen whenever a user is already signed in.
 */
package com.wl.usrapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import app.api.AppUtils;
import app.api.DialogHelper;
import app.api.EmailValidator;
import app.api.UserPreferences;
import app.callback.ActionCallback;
import app.order.AppUser;
import app.order.RestaurantStore;
import app.order.Session;

import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Serves as the click listener for its own buttons, and as the connection-failure listener that
 * enableAutoManage in setupGoogleSignIn registers.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    Button facebookButton;
    EditText emailField;
    EditText passwordField;
    TextView forgetPasswordView;

    Context context;
    /**
     * Holds the last email that signed in successfully; init pre-fills the email field from it and
     * onLoginSuccess updates it.
     */
    UserPreferences userSession;

    String tag = LoginActivity.class.getSimpleName();
    /**
     * Built in setupGoogleSignIn during onCreate; onStart connects it and onStop disconnects it,
     * so it must exist before onStart runs.
     */
    private GoogleApiClient googleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult sends every other request code
     * to the Facebook handler.
     */
    private int requestSignIn = 100;

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleSignInClient);
        startActivityForResult(signInIntent, requestSignIn);
    }

    /**
     * A failed result shows the status message and stops here; a successful one hands the account
     * to Session, whose callbacks choose the next screen.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (!result.isSuccess()) {
            System.out.println("SignIn Failed: " + result.getStatus().getStatusMessage() + " statusCode: "
                    + result.getStatus().getStatusCode() + " appId: example.diningapp");
            AppUtils.createAlert(context, "SignIn Failed", result.getStatus().getStatusMessage(), "Ok").show();
            return;
        }
        Session.loginWithGoogle(result.getSignInAccount(), new ActionCallback() {
            @Override
            public void onMessage(String message) {
                // The social-account screen opens on top without finishing this one; when the user
                // returns, onResume finishes it if someone is now signed in.
                startConnectSocialAccount();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onFailure(String error) {
                System.err.println("SignIn error:" + error);
                AppUtils.createAlert(context, "SignIn Failed", error, "Ok").show();
            }

            @Override
            public void onComplete() {
                openPhoneNumberScreen();
            }
        });
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views from
     * activity_login.
     */
    private void init() {
        ((TextView) findViewById(R.id.signUpTxtVw)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SignUpActivity.class);
                LoginActivity.this.startActivity(intent);
            }

        });
        emailField = (EditText) findViewById(R.id.emailLoginEdtTxt);
        passwordField = (EditText) findViewById(R.id.passwordLoginEdtTxt);
        facebookButton = (Button) findViewById(R.id.facebookBtn);
        forgetPasswordView = (TextView) findViewById(R.id.forgetPasswordTxtVw);

        facebookButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        ((Button) findViewById(R.id.loginBtn)).setOnClickListener(this);

        ImageView img = (ImageView) findViewById(R.id.logoImageVw);

        // The bundled placeholder shows until the store logo URL finishes loading.
        DrawableTypeRequest<String> builder = Glide.with(context).load(RestaurantStore.getLogoUrl());
        builder.placeholder(R.drawable.ic_fresh_bytes_logo);
        builder.into(img);

        emailField.setText(userSession.getUserEmail());
        setupGoogleSignIn();
    }

    /**
     * Nothing is sent unless validateInput passes; both fields are trimmed, so "  pw  " is sent as
     * "pw". The dialog is dismissed before either branch runs.
     */
    private void loginWithEmail() {
        if (!validateInput()) {
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", false, false, null);
        ParseUser.logInInBackground(emailField.getText().toString().trim(), passwordField.getText().toString().trim(), new LogInCallback() {
            public void done(ParseUser user, ParseException e) {
                loadingDialog.dismiss();
                if (e == null) {
                    onLoginSuccess();
                } else {
                    DialogHelper.showMessageDialog(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Unlike the Google flow, a loading dialog is shown here and dismissed first in every callback
     * path.
     */
    private void loginWithFacebook() {
        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", false, false, null);
        Session.loginWithFacebook(LoginActivity.this, new ActionCallback() {
            @Override
            public void onMessage(String message) {
                loadingDialog.dismiss();
                startConnectSocialAccount();
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(String error) {
                loadingDialog.dismiss();
                AppUtils.createAlert(context, "SignIn Failed", error, "Ok").show();
            }

            @Override
            public void onComplete() {
                loadingDialog.dismiss();
                openPhoneNumberScreen();
            }
        });
    }

    /**
     * Saves the trimmed email for next time, then starts a background refetch of the current user
     * whose errors are only printed. The screen finishes without waiting for that fetch.
     */
    private void onLoginSuccess() {
        userSession.setUserEmail(emailField.getText().toString().trim());
        AppUser.ensureAcl();
        if (AppUser.getCurrent() != null) {
            AppUser.getCurrent().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject parseObject, ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }
        finish();
    }

    /**
     * Checks run in order: empty email, then email format, then empty password. The first failure
     * shows a dialog and returns false; for example, an email of only spaces trims to "" and gives
     * "Please enter username". Only the format failure moves focus back to the email field.
     */
    private boolean validateInput() {
        if (emailField.getText().toString().trim().length() == 0) {
            DialogHelper.showMessageDialog(context, "Please enter username", false);
            return false;
        } else if (!new EmailValidator().isValid(emailField.getText().toString().trim())) {
            DialogHelper.showMessageDialog(context, getResources().getString(R.string.invalid_email_address), false);
            emailField.requestFocus();
            return false;
        } else if (passwordField.getText().toString().trim().length() == 0) {
            DialogHelper.showMessageDialog(context, "Please enter Password", false);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                loginWithEmail();
                break;
            case R.id.facebookBtn:
                loginWithFacebook();
                break;
            // The password-reset screen replaces this one rather than stacking on top of it.
            case R.id.forgetPasswordTxtVw:
                startActivity(new Intent(context, ForgetPasswordActivity.class));
                finish();
                break;
            // The google_sign_in button gets this listener in setupGoogleSignIn, not in init.
            case R.id.google_sign_in:
                startGoogleSignIn();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Preferences are built on the application context.
        userSession = new UserPreferences(App.getAppContext());
        setContentView(R.layout.activity_login);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen once a user exists, which covers a return from a social flow that
        // signed the user in.
        if (AppUser.getCurrent() != null) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleSignInClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleSignInClient.disconnect();
    }

    void startConnectSocialAccount() {
        Intent intent = new Intent(context, ConnectSocialAccountActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for the email and an ID token for the web client ID. enableAutoManage ties the client
     * to this activity's lifecycle and sends failures to onConnectionFailed.
     */
    void setupGoogleSignIn() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        builder.requestIdToken(getString(R.string.default_web_client_id));
        GoogleSignInOptions gso = builder.build();

        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this);
        clientBuilder.enableAutoManage(this, this);
        clientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleSignInClient = clientBuilder.build();

        ((Button)findViewById(R.id.google_sign_in)).setOnClickListener(this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The failure is only logged; the Google button stays active.
        Log.d(tag, "onConnectionFailed:" + connectionResult);
    }

    void openPhoneNumberScreen() {
        startActivity(new Intent(context, ProvidePhoneNumber.class));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google request code is handled here; every other result is passed to
        // ParseFacebookUtils to finish a Facebook login.
        if (requestCode == requestSignIn) {
            handleGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else {
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}
