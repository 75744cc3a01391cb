/*
 * Drives the cart's place-order flow end to end under Robolectric, for a signed-in user whose
 * store is already selected by PaymentCardsTest.signUpWithStore. Each test starts from a cart
 * holding four of one menu item. It taps the footer button through the validation alerts and the
 * payment-choice dialog, and adds a card through AddCardDetailActivity. It then checks either the
 * accepted order on the past-orders screen or that errors leave the cart as it was. The app keeps
 * its state in statics (the CartManager singleton, the Session payment method,
 * CartManager.orderType), so setUp resets them, and server-bound steps are awaited with
 * Screens.waitUntil for up to 20 seconds.
 */
package com.wl.usrapp;

import static com.wl.usrapp.PaymentCardsTest.alertMessage;
import static com.wl.usrapp.PaymentCardsTest.enterCard;
import static com.wl.usrapp.PaymentCardsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wallet.PaymentsClient;
import com.parse.ParseUser;
import com.wl.pastorder.PastOrderActivity;

import app.checkout.model.PaymentMethod;
import app.order.AppUser;
import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.Order;
import app.order.RestaurantStore;
import app.order.Session;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    @Before
    public void setUp() throws Exception {
        // The store must be selected before addToCart, because the item is looked up in the
        // selected location's menu. The payment type and the cart are static, so they are reset
        // here to keep one test's choices out of the next.
        PaymentCardsTest.signUpWithStore();
        Session.getPaymentMethod().setType(PaymentMethod.PaymentType.None);
        CartManager.getInstance().reset();
        addToCart("itmGarlicKnots", 4);
    }

    /**
     * Adds the item with all of its option categories and an empty note. An unknown id leaves item
     * null, so the test fails here with a NullPointerException instead of later in the flow.
     */
    static void addToCart(String itemId, int qty) {
        ItemDetail item = RestaurantStore.getSelectedLocation().getMenu().getItemById(itemId);
        CartManager.getInstance().addItem(new CartItem(item, item.getOptionCategories(), qty, ""));
    }

    static CartActivity openCart() {
        // setup() runs create, start and resume, so the returned cart is laid out and its buttons
        // can be clicked at once.
        return Robolectric.buildActivity(CartActivity.class).setup().get();
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Saves a card through the card screen the cart opens when the user has none yet. */
    static void addCardFromCart(CartActivity cart) {
        // The cart starts the card screen for a result, so its intent is taken from the
        // started-for-result queue, not the plain queue.
        Intent started = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(AddCardDetailActivity.class.getName(), started.getComponent().getClassName());
        AddCardDetailActivity add = Robolectric.buildActivity(AddCardDetailActivity.class, started).setup().get();
        enterCard(add, "5555555555554444", 11, 2041, "321");
        // The add screen finishes only after the card is accepted, so waiting on isFinishing lets
        // the network work complete.
        assertTrue(Screens.waitUntil(add::isFinishing, 20000));
        // Hands the add screen's result code back to the cart, as the system would on return; the
        // empty intent carries no extras.
        shadowOf(cart).receiveResult(started, shadowOf(add).getResultCode(), new Intent());
        // The current user gets a customer id once the card is stored, so later steps can rely on
        // a saved card being there.
        assertTrue(Screens.waitUntil(() -> AppUser.getCurrent().getCusId() != null, 20000));
        // Drains every start queued on the application, so later checks of the next started
        // activity see only starts that come after this point.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /** Place order, then "pay with card" in the payment choice: the saved cards show. */
    static void openCardScreen(CartActivity cart) {
        // Expects the order checks to pass already (pick-up confirmed), so this tap goes straight
        // to the payment-choice dialog.
        tap(cart, R.id.footer_btn);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.txtPayWithCard).performClick();
        assertTrue(Screens.waitUntil(() -> cart.findViewById(R.id.paymentCardScreenRltv).getVisibility() == View.VISIBLE, 20000));
    }

    @Test
    public void pickUpPaidWithANewCardShowsTheAcceptedOrder() {
        CartActivity cart = openCart();
        tap(cart, R.id.order_type_pickup);
        // Without the confirm checkbox the first tap only raises the alert and shows no payment
        // dialog.
        tap(cart, R.id.footer_btn);
        assertEquals("Please confirm the Pick Up location", alertMessage());
        tap(cart, R.id.pickup_confirm_checkbox);
        tap(cart, R.id.footer_btn);
        Dialog choice = ShadowDialog.getLatestDialog();
        // The stand-in Google Pay is not ready, so only the card is offered.
        assertEquals(View.GONE, choice.findViewById(R.id.txtGooglePay).getVisibility());
        choice.findViewById(R.id.txtPayWithCard).performClick();
        addCardFromCart(cart);

        openCardScreen(cart);
        TextView footer = cart.findViewById(R.id.footer_btn);
        // On the card screen the footer becomes the pay button, labelled "Pay $" followed by the
        // total. The label is also passed as the failure message.
        assertTrue(footer.getText().toString(), footer.getText().toString().startsWith("Pay $"));
        RecyclerView cards = cart.findViewById(R.id.cardList);
        // Tapping the first saved card's row selects it, and its check mark (addressNext) turning
        // visible confirms the selection.
        row(cards, 0, R.id.adapter_text).performClick();
        assertEquals(View.VISIBLE, row(cards, 0, R.id.addressNext).getVisibility());
        tap(cart, R.id.footer_btn);

        // Waits up to 20 seconds for the next screen to open and returns it as the past-orders
        // screen; null means no screen opened.
        PastOrderActivity past = Screens.follow(20000);
        assertTrue(String.valueOf(past), past != null);
        ListView orders = past.findViewById(R.id.pastOrderListView);
        // The adapter is set only when the past orders arrive, which can be after the screen
        // opens. Its single row is the order just placed.
        assertTrue(Screens.waitUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1, 20000));
        assertEquals(View.VISIBLE, past.findViewById(R.id.orderAcceptedview).getVisibility());
        // Session.pastOrders backs the list. Its first entry must match setUp's cart: four Garlic
        // Knots, for pick-up.
        Order order = Session.pastOrders.get(0);
        assertEquals(Order.OrderType.PickUp, order.getOrderType());
        assertEquals("Garlic Knots", order.getItems().get(0).getItemName());
        assertEquals(4, order.getItems().get(0).getQuantity());
        // A placed order empties the cart and closes the cart screen.
        assertEquals(0, CartManager.getInstance().getItemCount());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void placeOrderChecksStopBeforeThePaymentChoice() {
        CartActivity cart = openCart();
        // An order type the cart cannot take (a reordered dine-in order).
        CartManager.orderType = Order.OrderType.DineIn;
        tap(cart, R.id.footer_btn);
        assertEquals("Please select delivery medium to proceed", alertMessage());

        // Delivery without an address.
        tap(cart, R.id.order_type_delivery);
        tap(cart, R.id.footer_btn);
        assertEquals("Please select delivery address to proceed", alertMessage());

        // Curbside pick-up needs both vehicle fields.
        tap(cart, R.id.order_type_pickup);
        tap(cart, R.id.pickup_confirm_checkbox);
        tap(cart, R.id.checkboxCurbside);
        tap(cart, R.id.footer_btn);
        assertEquals("Please enter vehicle color ", alertMessage());
        ((EditText) cart.findViewById(R.id.etVehicleColor)).setText("Blue");
        tap(cart, R.id.footer_btn);
        assertEquals("Please enter vehicle make and model ", alertMessage());
        ((EditText) cart.findViewById(R.id.etVehicleMakeModel)).setText("Volvo V70");
        tap(cart, R.id.footer_btn);
        // The make-and-model text is stored in the cart vehicle's last-name field. With every
        // check met, the tap opens the payment dialog that is checked next.
        assertEquals("Volvo V70", CartManager.getInstance().getVehicle().getLastName());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtPayWithCard) != null);
        // Dismissed so that the next latest-dialog lookup returns the dialog raised by the next
        // tap.
        ShadowDialog.getLatestDialog().dismiss();

        // Lunch is served 11:00-15:00: scheduled at 03:00 it blocks the order and offers the
        // schedule screen.
        addToCart("itmLunchCombo", 1);
        // The store's current time moved to tomorrow at 03:00 is surely in the future and outside
        // the lunch window. For example, today 16:20 becomes tomorrow 03:00.
        Calendar night = RestaurantStore.getSelectedLocation().getNowCalendar();
        night.add(Calendar.DAY_OF_MONTH, 1);
        night.set(Calendar.HOUR_OF_DAY, 3);
        night.set(Calendar.MINUTE, 0);
        CartManager.getInstance().scheduledTime = night;
        tap(cart, R.id.footer_btn);
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alertMessage(), alertMessage().startsWith("Lunch Combo is available between "));
        // The positive button leads to the schedule screen. The start may come later, so it is
        // awaited for up to 5 seconds.
        conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitUntil(() -> shadowOf(cart).peekNextStartedActivity() != null, 5000));
        assertEquals(ScheduleOrderActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // Google Pay is offered once it says it is ready.
        CartManager.getInstance().scheduledTime = null;
        // Removes the lunch item at index 1 (index 0 is setUp's Garlic Knots), so item hours no
        // longer block the order.
        CartManager.getInstance().items.remove(1);
        // The readiness flag is static, so it is reset in finally even when an assertion fails;
        // otherwise it would carry into other tests.
        PaymentsClient.setReadyToPayForTesting(true);
        try {
            // A new cart is opened because readiness is asked when the cart starts. The 200 ms
            // wait on a condition that is never true gives that answer time to arrive.
            CartActivity ready = openCart();
            Screens.waitUntil(() -> false, 200);
            tap(ready, R.id.footer_btn);
            assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.txtGooglePay).getVisibility());
        } finally {
            PaymentsClient.setReadyToPayForTesting(false);
        }
    }

    @Test
    public void paymentErrorsKeepTheCart() throws Exception {
        CartActivity cart = openCart();
        tap(cart, R.id.order_type_pickup);
        tap(cart, R.id.pickup_confirm_checkbox);
        tap(cart, R.id.footer_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPayWithCard).performClick();
        addCardFromCart(cart);
        openCardScreen(cart);

        // No payment method chosen yet.
        Session.getPaymentMethod().setType(PaymentMethod.PaymentType.None);
        tap(cart, R.id.footer_btn);
        assertEquals("Please select payment method", alertMessage());

        // The session ended on the server: its answer is shown and the user is logged out.
        Session.getPaymentMethod().setType(PaymentMethod.PaymentType.Card);
        // Ends the session on the server over HTTP with the app id and the current session token.
        // The client still holds a token the server no longer accepts. close() releases the
        // response.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:1337/parse/logout")
                .header("X-Parse-Application-Id", "usrapp-local")
                .header("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken())
                .post(RequestBody.create(null, "{}")).build()).execute().close();
        tap(cart, R.id.footer_btn);
        // The server's error text is shown as the alert.
        assertTrue(Screens.waitUntil(() -> "Invalid session token".equals(alertMessage()), 20000));
        // Passes whether the user is cleared entirely or only left without a session token.
        assertNull(ParseUser.getCurrentUser() == null ? null : ParseUser.getCurrentUser().getSessionToken());
        assertEquals(1, CartManager.getInstance().getItemCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
