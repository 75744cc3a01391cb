/*
 * Tests adding, choosing and deleting payment cards against Stripe and the backend. Before each
 * test, setUp loads a store, clears the cached cards and signs up a new user, so every test starts
 * with no cards. The static helpers fill the card widget, read the showing alert's message, run
 * the main looper for 200 ms, and fetch a view from a RecyclerView row.
 * PaymentRequests.loadCustomerData is called directly to compare the server's card list with the
 * Session cache.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.stripe.android.view.CardMultilineWidget;

import app.api.PaymentRequests;
import app.order.AppUser;
import app.order.Session;
import app.theme.AppConfig;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PaymentCardsTest {

    /** Loads the store and signs a new user up through Parse, as SignUpActivity does. */
    static void signUpWithStore() throws ParseException {
        CartActivityTest.loadStore("locDowntown");
        // Cleared before sign-up so cards cached by an earlier test cannot show up for the new
        // user.
        Session.clearPaymentCards();
        Ui.newUser("Wave Nine", "2125550199");
    }

    /** Fills the card widget and taps save; the screen's answer is awaited by the caller. */
    static void enterCard(AddCardDetailActivity screen, String number, int month, int year, String cvc) {
        CardMultilineWidget widget = screen.findViewById(R.id.cardInputWidget);
        widget.setCardNumber(number);
        widget.setExpiryDate(month, year);
        widget.setCvcCode(cvc);
        screen.findViewById(R.id.footer_btn).performClick();
    }

    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is no longer showing, so callers
        // can compare it with the expected text directly.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Settles first so the adapter has bound its rows. Returns null when the position has no bound
     * holder, for example when it is off screen or past the end.
     */
    static View row(RecyclerView list, int position, int id) {
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    @Before
    public void setUp() throws Exception {
        signUpWithStore();
    }

    @Test
    public void addCardFromTheListThenEditAndDeleteIt() {
        PaymentCardListActivity list = Robolectric.buildActivity(PaymentCardListActivity.class).setup().get();
        list.findViewById(R.id.addNewCard).performClick();
        // The add screen is started for a result; its intent is taken and the screen built by hand
        // so the result can be fed back later.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        AddCardDetailActivity add = Robolectric.buildActivity(AddCardDetailActivity.class, started).setup().get();

        // Saving an empty form shows the invalid-card alert. It is dismissed so the next
        // alertMessage call does not read it again.
        add.findViewById(R.id.footer_btn).performClick();
        assertEquals(AppConfig.cardInvalidMessage, alertMessage());
        ShadowDialog.getLatestDialog().dismiss();

        enterCard(add, "4242424242424242", 12, 2040, "123");
        assertTrue(Screens.waitUntil(add::isFinishing, 20000));
        // The screen sets RESULT_OK before finishing once the card is saved.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // After the result is handed back, the list shows the new card masked down to its last
        // four digits.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, new Intent());
        RecyclerView cards = list.findViewById(R.id.cardList);
        assertEquals("Visa **** **** **** 4242", ((TextView) row(cards, 0, R.id.adapter_text)).getText().toString());

        // The server gave the user a customer id with the first card; the app fetches it.
        assertTrue(Screens.waitUntil(() -> AppUser.getCurrent().getCusId() != null, 20000));
        // Edit mode shows the row's delete button; deleting empties the Session cache and then the
        // adapter.
        list.findViewById(R.id.edit).performClick();
        View delete = row(cards, 0, R.id.clear);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertTrue(Screens.waitUntil(() -> Session.getPaymentCards().isEmpty(), 20000));
        settle();
        assertEquals(0, cards.getAdapter().getItemCount());

        // The server holds no card any more.
        String[] error = {"pending"};
        PaymentRequests.loadCustomerData((ids, e) -> error[0] = e);
        assertTrue(Screens.waitUntil(() -> !"pending".equals(error[0]), 20000));
        assertNull(error[0]);
        assertTrue(Session.getPaymentCards().isEmpty());
    }

    @Test
    public void theChosenCardStaysChosenWhenTheCardsReload() {
        // Cards are added in order, so the Visa card is row 0 and the MasterCard is row 1.
        for (String number : new String[]{"4242424242424242", "5555555555554444"}) {
            AddCardDetailActivity add = Robolectric.buildActivity(AddCardDetailActivity.class).setup().get();
            enterCard(add, number, 12, 2040, "123");
            assertTrue(Screens.waitUntil(add::isFinishing, 20000));
        }
        PaymentCardListActivity list = Robolectric.buildActivity(PaymentCardListActivity.class).setup().get();
        // Tapping row 1 chooses the MasterCard.
        row(list.findViewById(R.id.cardList), 1, R.id.adapter_text).performClick();

        // The cart's Pay with Card loads the cards again; the server's default is the first card.
        String[] error = {"pending"};
        PaymentRequests.loadCustomerData((ids, e) -> error[0] = e);
        assertTrue(Screens.waitUntil(() -> !"pending".equals(error[0]), 20000));
        // The chosen card survives the reload instead of falling back to the server's default.
        assertEquals("MasterCard **** **** **** 4444", Session.getDefaultCard().getMaskedNumber());
    }

    @Test
    public void cardErrorsAlertAndSaveNothing() {
        AddCardDetailActivity add = Robolectric.buildActivity(AddCardDetailActivity.class).setup().get();
        // A complete card that fails the card checks (number off by one digit).
        enterCard(add, "4242424242424241", 12, 2040, "123");
        assertEquals(AppConfig.cardInvalidMessage, alertMessage());

        // No publishable key: a generic alert.
        String key = AppConfig.stripePublishableKey;
        AppConfig.stripePublishableKey = null;
        enterCard(add, "4242424242424242", 12, 2040, "123");
        // With no key the screen shows a generic alert without calling out.
        assertEquals("This action could not be complete.", alertMessage());

        // The token service refuses the key: its message is shown and the screen stays.
        AppConfig.stripePublishableKey = "sk_wrong";
        enterCard(add, "4242424242424242", 12, 2040, "123");
        assertTrue(Screens.waitUntil(() -> "Invalid API Key provided.".equals(alertMessage()), 20000));
        // A refused key leaves the screen open with the service's message.
        assertTrue(!add.isFinishing());
        AppConfig.stripePublishableKey = key;

        // Logged out once the token exists: the login screen opens instead of saving.
        ParseUser.logOut();
        enterCard(add, "4242424242424242", 12, 2040, "123");
        assertTrue(Screens.waitUntil(() -> shadowOf(add).peekNextStartedActivity() != null, 20000));
        assertEquals(LoginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Nothing is saved when the user is logged out, and the card screen stays open behind the
        // login screen.
        assertTrue(Session.getPaymentCards().isEmpty());
        assertTrue(!add.isFinishing());
    }
}
