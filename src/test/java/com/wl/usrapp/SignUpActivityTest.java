/*
 * Covers the sign-up screen's field checks, account creation against the Parse backend, and the
 * terms links. checkNext closes open dialogs, taps sign up and asserts that the given message
 * shows. Filling one more field each time therefore reaches each check in turn: name, email,
 * password, phone. An email made from System.nanoTime keeps repeated runs from hitting an existing
 * account.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;

import app.order.AppUser;
import app.theme.AppConfig;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private static void set(SignUpActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void checkNext(SignUpActivity a, String message) {
        // Closing earlier dialogs first ensures Ui.shows finds the message raised by this tap.
        Ui.closeDialogs();
        a.findViewById(R.id.signUpBtn).performClick();
        assertTrue(message, Ui.shows(message));
    }

    @Test
    public void checksInOrderThenCreatesTheUserWithTheEmailAsUsername() {
        // Starts with no user, so sign-up creates the current user.
        ParseUser.logOut();
        String email = "user-" + System.nanoTime() + "@example.com";
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        checkNext(a, AppConfig.MSG_EMPTY_NAME);
        set(a, R.id.nameRegisterEdtTxt, "Nina");
        checkNext(a, AppConfig.MSG_EMPTY_EMAIL);
        set(a, R.id.emailSignupEdtTxt, email);
        checkNext(a, AppConfig.MSG_EMPTY_PASSWORD);
        set(a, R.id.passwordSignupEdtTxt, Ui.PASSWORD);
        checkNext(a, AppConfig.MSG_EMPTY_PHONE);
        set(a, R.id.phoneNumberSignupEdtTxt, "5550001111");
        Ui.closeDialogs();
        a.findViewById(R.id.signUpBtn).performClick();
        // The screen finishes only after the server creates the account.
        assertTrue(Screens.waitUntil(a::isFinishing, 20000));
        AppUser user = AppUser.getCurrent();
        assertEquals(email, user.getUsername());
        assertEquals(email, user.getEmail());
        assertEquals("Nina", user.getName());
        // The ten phone digits are stored formatted as (555) 000-1111.
        assertEquals("(555) 000-1111", user.getPhoneNumber());
    }

    @Test
    public void usedEmailShowsTheServerMessageAndTermsLinksOpenTheirUrls() throws Exception {
        // Creates an account and returns its email. Logging out leaves the account on the server,
        // so signing up again with that email must fail.
        String email = Ui.newUser("Old", "5550001111");
        ParseUser.logOut();
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        set(a, R.id.nameRegisterEdtTxt, "New");
        set(a, R.id.emailSignupEdtTxt, email);
        set(a, R.id.passwordSignupEdtTxt, "other1");
        set(a, R.id.phoneNumberSignupEdtTxt, "5550002222");
        // The server's message is shown unchanged, and the screen stays open.
        checkNext(a, "Account already exists for this username.");
        assertTrue(!a.isFinishing());

        TextView terms = a.findViewById(R.id.signUpHyperLinksTxtVw);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("Terms of services", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The second link's span includes a leading space.
        assertEquals(" Privacy Policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Each link opens a VIEW intent whose data is the URL from the string resources.
        links[0].onClick(terms);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(a.getString(R.string.URL_TERMS_OF_SERVICES), opened.getDataString());
        links[1].onClick(terms);
        assertEquals(a.getString(R.string.URL_POLICY_OF_PRIVACY), shadowOf(a).getNextStartedActivity().getDataString());
    }
}
