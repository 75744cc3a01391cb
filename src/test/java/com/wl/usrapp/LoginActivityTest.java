/*
 * Drives the login screen under Robolectric against a running backend: each test builds
 * LoginActivity, fills its fields or taps its buttons, then checks the alert text, whether the
 * screen is finishing, or the stored user. Ui.newUser signs up a fresh user and leaves that user
 * current, so each test logs out before building the screen it examines. The Google tests capture
 * the started sign-in intent and feed a result back through receiveResult. The last test then
 * walks into ConnectSocialAccountActivity and ProvidePhoneNumber, which work on the user made
 * current earlier in the same test.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.parse.ParseACL;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import app.order.AppUser;
import app.order.Session;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Writes both fields and taps login, so each call runs the screen's whole check sequence; the
     * alert it raises is read afterwards through Ui.shows.
     */
    private static void type(LoginActivity a, String email, String password) {
        ((EditText) a.findViewById(R.id.emailLoginEdtTxt)).setText(email);
        ((EditText) a.findViewById(R.id.passwordLoginEdtTxt)).setText(password);
        a.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void checksInOrderShowsServerErrorThenLogsInAndPrefillsTheEmail() throws Exception {
        // Ui.newUser returns the email and leaves the new user current, which is why the following
        // lines can change that user's ACL and save it before logging out.
        String email = Ui.newUser("Lou", "5551234567");
        // A user record anyone may read and write is made private at login.
        ParseACL open = new ParseACL();
        open.setPublicReadAccess(true);
        open.setPublicWriteAccess(true);
        AppUser.getCurrent().setACL(open);
        AppUser.getCurrent().save();
        // After logout there is no current user, so the assertions at the end can only pass if the
        // login itself makes this user current again.
        ParseUser.logOut();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in a fixed order: empty email, malformed email, blank password, then a
        // wrong password. Each step closes its alert so the next Ui.shows sees only the new one.
        type(a, "", "");
        assertTrue(Ui.shows("Please enter username"));
        Ui.closeDialogs();
        type(a, "not-an-email", "");
        assertTrue(Ui.shows(a.getString(R.string.invalid_email_address)));
        Ui.closeDialogs();
        // A single space counts as an empty password, so the password is checked after trimming.
        type(a, email, " ");
        assertTrue(Ui.shows("Please enter Password"));
        Ui.closeDialogs();
        type(a, email, "wrong");
        // The first argument lists the open dialogs, so a failure reports which alert appeared
        // instead.
        assertTrue(Ui.dialogs(), Ui.shows("Invalid username/password."));
        Ui.closeDialogs();
        // Spaces around the email are accepted: the stored username equals the bare email, so the
        // screen trims it before logging in.
        type(a, " " + email + " ", Ui.PASSWORD);
        // Login completes asynchronously; the screen finishing within 20 seconds is the success
        // signal.
        assertTrue(Screens.waitUntil(a::isFinishing, 20000));
        assertEquals(email, AppUser.getCurrent().getUsername());
        assertFalse(AppUser.getCurrent().getACL().getPublicWriteAccess());
        assertFalse(AppUser.getCurrent().getACL().getPublicReadAccess());

        // A fresh login screen built after logout shows the last email that logged in, so the
        // screen remembers it beyond a single activity instance.
        ParseUser.logOut();
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, ((EditText) next.findViewById(R.id.emailLoginEdtTxt)).getText().toString());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        String email = Ui.newUser("Reset", "5551234567");
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link finishes the login screen and starts the reset screen, which Screens.follow
        // picks up within five seconds.
        login.findViewById(R.id.forgetPasswordTxtVw).performClick();
        assertTrue(login.isFinishing());
        ForgetPasswordActivity a = Screens.follow(5000);
        ((EditText) a.findViewById(R.id.forget_email)).setText(email);
        a.findViewById(R.id.footer_btn).performClick();
        assertTrue(Ui.dialogs(), Ui.shows("A link to reset your password has been sent to your email."));
        // The \A delimiter makes Scanner return the whole response as one string. The captured
        // mail list must name the user, which proves that a reset mail was sent.
        String mails = new Scanner(new URL("http://127.0.0.1:1337/test/mails").openStream()).useDelimiter("\\A").next();
        assertTrue(mails.contains(email));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert's positive button closes the reset screen.
        assertTrue(Screens.waitUntil(a::isFinishing, 5000));
    }

    @Test
    public void googleAndFacebookEndInSignInFailedWithoutTheirServices() {
        ParseUser.logOut();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.google_sign_in).performClick();
        // The sign-in intent is captured instead of launched, so it can be handed to the hub
        // activity built by hand below.
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        // Google's own sign-in screen (Google Play services) is not installed on this machine.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The hub finishes at once; its result code and intent are passed back to the login screen
        // as if the hub had returned them.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        assertTrue(hub.isFinishing());
        shadowOf(a).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertTrue(Ui.shows("SignIn Failed"));
        Ui.closeDialogs();
        // The earlier alert was closed, so the Facebook tap alone raises both its own message and
        // a SignIn Failed alert.
        a.findViewById(R.id.facebookBtn).performClick();
        assertTrue(Ui.shows("Facebook sign-in is not available on this device"));
        assertTrue(Ui.dialogs().contains("SignIn Failed"));
    }

    @Test
    public void googleAccountGoesToTheServerThenConnectAndPhoneScreensDoTheirWork() throws Exception {
        // An empty phone number here is what makes the phone screen below ask for one.
        String email = Ui.newUser("Sam", "");
        ParseUser.logOut();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.google_sign_in).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        // What Google's sign-in screen hands back for an account (stored form of GoogleSignInAccount).
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"tokenId\":\"t.t.t\",\"email\":\"" + email
                + "\",\"displayName\":\"Sam G\",\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        // RESULT_OK, with the account and a success status under the extra keys that the sign-in
        // result is read from, makes the screen send the account on to the server.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // The server checks the account with Google, which it cannot reach here.
        assertTrue(Ui.shows("Google auth is not configured."));

        ConnectSocialAccountActivity connect = Robolectric.buildActivity(ConnectSocialAccountActivity.class).setup().get();
        // The connect screen is prefilled with the Google account's email, which equals the
        // signed-up user's, so the password typed next matches that account.
        assertEquals(email, ((EditText) connect.findViewById(R.id.connect_email)).getText().toString());
        ((EditText) connect.findViewById(R.id.connect_password)).setText(Ui.PASSWORD);
        Ui.closeDialogs();
        connect.findViewById(R.id.footer_btn).performClick();
        // Signed in with the password; the server refuses to link the Google account it cannot check.
        assertTrue(Ui.shows("SignIn Failed"));
        assertEquals(email, AppUser.getCurrent().getEmail());

        // The phone screen's name and email fields are checked against this user, so
        // Session.appUser is set to the current user before the screen is built.
        Session.appUser = AppUser.getCurrent();
        ProvidePhoneNumber phone = Robolectric.buildActivity(ProvidePhoneNumber.class).setup().get();
        assertEquals("Sam", ((EditText) phone.findViewById(R.id.nameSocialLoginEdtTxt)).getText().toString());
        assertEquals(email, ((EditText) phone.findViewById(R.id.emailSocailLoginEdtTxt)).getText().toString());
        Ui.closeDialogs();
        // Saving with no number is refused with an alert before anything is stored.
        phone.findViewById(R.id.footer_btn).performClick();
        assertTrue(Ui.shows("please enter mobile number"));
        ((EditText) phone.findViewById(R.id.phoneNumberSocailEdtTxt)).setText("5557654321");
        phone.findViewById(R.id.footer_btn).performClick();
        assertTrue(Ui.shows("User detail updated."));
        // Reread from the server: the ten digits are stored formatted, so 5557654321 becomes (555)
        // 765-4321.
        AppUser saved = ParseQuery.getQuery(AppUser.class).get(AppUser.getCurrent().getObjectId());
        assertEquals("(555) 765-4321", saved.getPhoneNumber());
    }
}
