/*
 * Exercises the account screen's rows while signed in and signed out, plus the push notification
 * toggle. row() finds a visible row by its title, text() flattens a view tree into newline-ended
 * lines, and click() taps a row through the ListView so the screen's item listener runs. The
 * signed-in test first gives the user a delivery address and, through Stripe and PaymentRequests,
 * a card saved on the server. It then checks the rows, edit mode, profile editing and sign out.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.wl.fcm.NotificationSettings;

import app.api.PaymentRequests;
import app.checkout.model.DeliveryAddress;
import app.order.AppUser;
import app.order.Session;
import app.theme.AppConfig;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class MyAccountActivityTest {

    /** The account list's row titled label (rows are drawn fresh on every layout). */
    private static View row(MyAccountActivity a, String label) {
        // Idles first so that any pending relayout has replaced the rows before they are read.
        shadowOf(a.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.my_account);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(com.stripe.android.R.id.title)).getText().toString())) return row;
        }
        // An AssertionError fails the test and names the missing label.
        throw new AssertionError("no row " + label);
    }

    /**
     * Depth-first: a TextView adds its text plus a newline, a group joins its children in order,
     * and any other leaf adds nothing. A description holding a name, an email and a phone
     * therefore yields three lines, each ending in \n.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    private static void click(MyAccountActivity a, String label) {
        ListView list = a.findViewById(R.id.my_account);
        View row = row(a, label);
        // The position comes from getPositionForView, so the click reports the row's real index to
        // the listener.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void showsTheUsersAccountEditsTheProfileAndSignsOut() throws Exception {
        String email = Ui.newUser("Ana", "5551112222");
        AppUser user = AppUser.getCurrent();
        user.setDeliveryAddress(new JSONArray().put(new DeliveryAddress("Ana", "5551112222", "1 Main St", "", "Springfield", "IL", "62701").toJson()));
        user.save();
        String[] token = new String[1];
        // Creates a Stripe token for a test card. The callback fills token[0] on success or on
        // error, so the wait below ends either way.
        new Stripe(RuntimeEnvironment.getApplication(), AppConfig.stripePublishableKey).createCardToken(Card.create("4242424242424242", 12, 2040, "123"),
                new com.stripe.android.ApiResultCallback<Token>() {
                    @Override public void onSuccess(Token result) { token[0] = result.getId(); }
                    @Override public void onError(Exception e) { token[0] = e.toString(); }
                });
        assertTrue(Screens.waitUntil(() -> token[0] != null, 20000));
        // saveCard's callback is ignored; success shows up instead as the user getting a customer
        // id.
        PaymentRequests.saveCard(RuntimeEnvironment.getApplication(), token[0], (ids, error) -> { });
        assertTrue(Screens.waitUntil(() -> AppUser.getCurrent().getCusId() != null, 20000));
        // Clearing the cached cards makes the screen load them from the server, which the wait
        // after the build observes.
        Session.clearPaymentCards();

        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertTrue(Screens.waitUntil(() -> !Session.getPaymentCards().isEmpty(), 20000));
        assertEquals("Ana\n" + email + "\n(555) 111-2222\n", text(row(a, AppConfig.ACCOUNT_INFO).findViewById(R.id.desc)));
        View address = row(a, AppConfig.ADDRESSES).findViewById(R.id.clear);
        assertTrue(text(row(a, AppConfig.ADDRESSES)).contains("1 Main St, Springfield, IL 62701"));
        // Delete buttons stay hidden until edit mode is switched on.
        assertEquals(View.GONE, address.getVisibility());
        assertTrue(text(row(a, AppConfig.PAYMENT_CARDS)).contains("Visa **** **** **** 4242"));
        assertEquals(View.GONE, row(a, AppConfig.PAYMENT_CARDS).findViewById(R.id.clear).getVisibility());

        // The edit button switches the label to Done and shows the delete buttons on both the
        // address row and the card row.
        a.editButton.performClick();
        assertEquals("Done", a.editButton.getText().toString());
        assertEquals(View.VISIBLE, row(a, AppConfig.ADDRESSES).findViewById(R.id.clear).getVisibility());
        assertEquals(View.VISIBLE, row(a, AppConfig.PAYMENT_CARDS).findViewById(R.id.clear).getVisibility());

        click(a, AppConfig.EDIT_PROFILE);
        EditProfileActivity edit = Screens.follow(5000);
        assertEquals("Ana", ((EditText) edit.findViewById(R.id.nameSocialLoginEdtTxt)).getText().toString());
        ((EditText) edit.findViewById(R.id.nameSocialLoginEdtTxt)).setText("Ana Bell");
        EditText phone = edit.findViewById(R.id.phoneNumberSocailEdtTxt);
        phone.setText("");
        phone.setText("5553334444");
        edit.findViewById(R.id.footer_btn).performClick();
        assertTrue(Ui.shows("User detail updated."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitUntil(edit::isFinishing, 5000));
        AppUser saved = ParseQuery.getQuery(AppUser.class).get(user.getObjectId());
        assertEquals("Ana Bell", saved.getName());
        assertEquals("(555) 333-4444", saved.getPhoneNumber());

        TextView signOut = a.findViewById(R.id.login_btn);
        assertEquals("SIGN OUT", signOut.getText().toString());
        // Signing out swaps the label, leaves no current user and empties the cached cards.
        signOut.performClick();
        assertEquals("SIGN IN", signOut.getText().toString());
        assertEquals(null, AppUser.getCurrent());
        assertTrue(Session.getPaymentCards().isEmpty());
    }

    @Test
    public void signedOutRowsAskToLoginAndLinksOpen() {
        ParseUser.logOut();
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("Please login to see details\n", text(row(a, AppConfig.ACCOUNT_INFO).findViewById(R.id.desc)));
        assertTrue(text(row(a, AppConfig.ADDRESSES)).contains("Please login to see delivery address list"));
        assertTrue(text(row(a, AppConfig.PAYMENT_CARDS)).contains("Please login to see payment cards"));
        click(a, AppConfig.EDIT_PROFILE);
        // Edit profile needs a login, so nothing starts while signed out.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        click(a, AppConfig.ORDER_HISTORY);
        // Order history opens even when signed out.
        assertEquals("com.wl.pastorder.PastOrderActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(a, AppConfig.PRIVACY_POLICY);
        // Both links open as view intents whose data is the URL from string resources.
        assertEquals(a.getString(R.string.URL_POLICY_OF_PRIVACY), shadowOf(a).getNextStartedActivity().getDataString());
        click(a, AppConfig.TERMS_OF_SERVICE);
        assertEquals(a.getString(R.string.URL_TERMS_OF_SERVICES), shadowOf(a).getNextStartedActivity().getDataString());

        TextView signIn = a.findViewById(R.id.login_btn);
        assertEquals("SIGN IN", signIn.getText().toString());
        signIn.performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told, through comingFrom, which screen sent it.
        assertEquals("MyAccount", login.getStringExtra("comingFrom"));
    }

    @Test
    public void pushToggleUnsubscribesAndSubscribesTheChannel() {
        String channel = "freshbytes.salvatoreitalianrestaurant";
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // App subscribes at start.
        assertTrue(Screens.waitUntil(() -> channels().contains(channel), 20000));
        View toggle = row(a, AppConfig.PUSH_NOTIFICATIONS).findViewById(R.id.notificationToggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        // The local setting flips at once, while the channel list on the installation changes
        // asynchronously, hence the waits.
        assertFalse(NotificationSettings.isEnabled(a));
        assertTrue(Screens.waitUntil(() -> !channels().contains(channel), 20000));
        toggle.performClick();
        assertTrue(NotificationSettings.isEnabled(a));
        assertTrue(Screens.waitUntil(() -> channels().contains(channel), 20000));
    }

    private static List<Object> channels() {
        // The list is null before any channel was ever set, so it is turned into an empty list for
        // the contains checks.
        List<Object> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        return channels == null ? java.util.Collections.emptyList() : channels;
    }
}
