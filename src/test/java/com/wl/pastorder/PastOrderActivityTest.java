/*
 * Tests the past-orders screen against the backend. Helpers fill the cart, place paid orders, open
 * the screen once the list shows the expected row count, and read row views after the main looper
 * has run. The tests cover row expansion, favourites and their tab, pull to refresh with a growing
 * page size, reordering with a location switch, the cart-clear confirmation, the warning for an
 * item that can no longer be added, and the logged-out prompt. They also check that unknown order
 * types and answers that are not API JSON still reach the callbacks. Rows are looked up again
 * after each click because the list binds its views anew.
 */
package com.wl.pastorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.ParseUser;
import com.wl.usrapp.CartActivity;
import com.wl.usrapp.CartActivityTest;
import com.wl.usrapp.LoginActivity;
import com.wl.usrapp.Ui;

import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.Order;
import app.order.PersonName;
import app.order.RestaurantStore;
import app.order.Session;
import app.theme.AppConfig;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PastOrderActivityTest {

    @Before
    public void loadStore() {
        // Every test starts with the Downtown location loaded.
        CartActivityTest.loadStore("locDowntown");
    }

    static void addToCart(String itemId, int qty, String note) {
        // The item is looked up on the selected location's menu and added with its current option
        // categories.
        ItemDetail item = RestaurantStore.getSelectedLocation().getMenu().getItemById(itemId);
        CartManager.getInstance().addItem(new CartItem(item, item.getOptionCategories(), qty, note));
    }

    /** Places the cart as a paid order (a wallet token, as the Google Pay path sends). */
    static void placeCart(String locId, JSONArray firstItemOptions) throws Exception {
        // The location id may differ from the selected one. This lets a Midtown order be placed
        // while Downtown is selected.
        JSONObject payment = CartManager.getInstance().buildPaymentObject();
        payment.put("paymentToken", "tok_wallet");
        payment.put("locationObjectId", locId);
        // Overrides the first cart line's options, so an order can record a choice the menu no
        // longer offers.
        if (firstItemOptions != null) payment.put("itemOptionCategories0", firstItemOptions);
        String[] result = {null, null};
        // result[0] becomes "" when no ids come back, so the wait also ends on failure and the
        // next assertion reports the error.
        CartManager.getInstance().placeOrder(payment, (ids, error) -> { result[0] = ids == null ? "" : ids.get(0); result[1] = error; });
        assertTrue(Screens.waitUntil(() -> result[0] != null, 20000));
        assertNull(result[1]);
        // Empties the cart so the next order holds only the items added after it.
        CartManager.getInstance().reset();
    }

    static void settle() {
        // Runs main-thread tasks due within the next 200 ms, including posted ones, so list layout
        // and dialogs are done before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static PastOrderActivity openOrders(int count) {
        PastOrderActivity past = Robolectric.buildActivity(PastOrderActivity.class).setup().get();
        ListView list = past.findViewById(R.id.pastOrderListView);
        // The adapter only appears once the orders have loaded. Waiting for the exact count keeps
        // the test from reading a partial list.
        assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 20000));
        settle();
        return past;
    }

    static View row(PastOrderActivity past, int position) {
        settle();
        ListView list = past.findViewById(R.id.pastOrderListView);
        // getChildAt counts only visible children, so the first visible position is subtracted; it
        // returns null for a row that is off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String nextScreen() {
        // Each call removes one intent from the queue and returns null once it is empty.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void ordersShowDetailsFavoriteRefreshAndReorderAtTheirLocation() throws Exception {
        // A fresh user, so the list holds only the orders placed in this test.
        Ui.newUser("Wave Nine", "2125550199");
        CartManager cart = CartManager.getInstance();
        CartManager.orderType = Order.OrderType.PickUp;
        addToCart("itmGarlicKnots", 2, "Extra garlic");
        cart.setInstructions("Ring twice");
        cart.curbsideEnabled = true;
        cart.setVehicle(new PersonName("Volvo V70", "Blue"));
        // Tomorrow at 12 in the location's time zone, so the order carries a scheduled time.
        Calendar noon = RestaurantStore.getSelectedLocation().getNowCalendar();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        cart.scheduledTime = noon;
        placeCart("locDowntown", null);
        CartManager.orderType = Order.OrderType.PickUp;
        addToCart("itmSoda", 3, "");
        placeCart("locMidtown", null);

        PastOrderActivity past = openOrders(2);
        // Newest first: the Midtown soda order, then the Downtown curbside order.
        View curbside = row(past, 1);
        assertEquals(View.GONE, curbside.findViewById(R.id.llOrderDetailView).getVisibility());
        curbside.findViewById(R.id.expandOrderDetail).performClick();
        // The click rebinds the list, so the row is fetched again before its state is read.
        curbside = row(past, 1);
        assertEquals(View.VISIBLE, curbside.findViewById(R.id.llOrderDetailView).getVisibility());
        assertEquals(View.GONE, row(past, 0).findViewById(R.id.llOrderDetailView).getVisibility());
        // Another pass over the rows keeps the open row open; only its own tap closes it.
        ((BaseAdapter) ((ListView) past.findViewById(R.id.pastOrderListView)).getAdapter()).notifyDataSetChanged();
        assertEquals(View.VISIBLE, row(past, 1).findViewById(R.id.llOrderDetailView).getVisibility());
        row(past, 1).findViewById(R.id.expandOrderDetail).performClick();
        assertEquals(View.GONE, row(past, 1).findViewById(R.id.llOrderDetailView).getVisibility());
        row(past, 1).findViewById(R.id.expandOrderDetail).performClick();
        curbside = row(past, 1);
        // The order had one line with quantity 2, and the count text keeps a space before the
        // closing parenthesis.
        assertEquals("Curbside Pickup (2 items )", text(curbside, R.id.orderQuantity));
        assertEquals(View.VISIBLE, curbside.findViewById(R.id.llVehicleDetails).getVisibility());
        assertTrue(text(curbside, R.id.tvVehicleDetails).contains("Volvo V70"));
        assertEquals(View.VISIBLE, curbside.findViewById(R.id.llwhen).getVisibility());
        assertEquals("Ring twice", text(curbside, R.id.tvOrderInst));
        assertEquals("$10.00", text(curbside, R.id.subTotalPrice));
        // A pick-up order shows the service fee row and hides the delivery row.
        assertEquals(View.VISIBLE, curbside.findViewById(R.id.llServiceFee).getVisibility());
        assertEquals(View.GONE, curbside.findViewById(R.id.llDelivery).getVisibility());
        assertEquals(View.VISIBLE, curbside.findViewById(R.id.llLiveOrder1).getVisibility());
        assertEquals("Created", text(curbside, R.id.liveOrderStatus1));
        LinearLayout items = curbside.findViewById(R.id.orderItemLayout);
        // One child per cart line rather than per unit: the quantity-2 line is a single row.
        assertEquals(1, items.getChildCount());
        assertEquals("Garlic Knots", text(items.getChildAt(0), R.id.itemName));
        assertEquals("Extra garlic", text(items.getChildAt(0), R.id.itemOrderInst));

        // Favourite on the server, then the favourites tab lists only that order.
        curbside.findViewById(R.id.rlFavorite).performClick();
        // The tap saves the flag on the server, so the test waits for the session's copy to
        // change.
        assertTrue(Screens.waitUntil(() -> Session.pastOrders.get(1).isFavorite(), 20000));
        past.findViewById(R.id.show_fav).performClick();
        ListView list = past.findViewById(R.id.pastOrderListView);
        assertEquals(1, list.getAdapter().getCount());
        past.findViewById(R.id.show_recent).performClick();
        assertEquals(2, list.getAdapter().getCount());

        // Pull to refresh loads a bigger page again from the server, which kept the favourite.
        int pageSize = Session.getPageSize();
        Order before = Session.pastOrders.get(1);
        SwipeRefreshLayout swipe = past.findViewById(R.id.swipeContainer);
        // The listener is read from the layout's private field, so a refresh can be run without a
        // swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        // The reference check shows that new Order objects were loaded, not the same list kept.
        assertTrue(Screens.waitUntil(() -> Session.pastOrders.size() == 2 && Session.pastOrders.get(1) != before, 20000));
        // Each refresh enlarges the page by 10 orders.
        assertEquals(pageSize + 10, Session.getPageSize());
        assertTrue(Session.pastOrders.get(1).isFavorite());

        // On the favourites tab a refresh lists the favourites of the orders it loads.
        past.findViewById(R.id.show_fav).performClick();
        boolean[] marked = {false};
        // Marks the other order directly, so after the refresh both orders should be favourites.
        Session.pastOrders.get(0).toggleFavorite((ids, error) -> marked[0] = error == null);
        assertTrue(Screens.waitUntil(() -> marked[0], 20000));
        refresh.onRefresh();
        // The favourites tab is still selected, so the refreshed list is filtered to the two
        // favourites.
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() == 2, 20000));
        past.findViewById(R.id.show_recent).performClick();

        // Reorder the Midtown order from Downtown: confirm, the location switches, the cart opens.
        nextScreen();
        row(past, 0).findViewById(R.id.rlReorder).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("This order location: 250 Sample Avenue"));
        clickOk();
        // The cart is refilled asynchronously after the location switch.
        assertTrue(Screens.waitUntil(() -> CartManager.getInstance().getItemCount() == 1, 20000));
        assertEquals("locMidtown", RestaurantStore.getSelectedLocation().getObjectId());
        assertEquals("Soda", CartManager.getInstance().getItem(0).getItem().getName());
        assertEquals(3, CartManager.getInstance().getItem(0).getQuantity());
        assertEquals(CartActivity.class.getName(), nextScreen());
    }

    @Test
    public void signInPromptClearCartConfirmAndUnavailableWarning() throws Exception {
        // Logged out: only the sign-in prompt.
        ParseUser.logOut();
        PastOrderActivity loggedOut = Robolectric.buildActivity(PastOrderActivity.class).setup().get();
        assertEquals("Please login to see your orders",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        clickOk();
        // OK on the prompt opens the login screen.
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertNull(((ListView) loggedOut.findViewById(R.id.pastOrderListView)).getAdapter());

        Ui.newUser("Wave Nine", "2125550199");
        CartManager.orderType = Order.OrderType.PickUp;
        addToCart("itmMargherita", 1, "");
        addToCart("itmGarlicKnots", 1, "");
        // The Margherita is the first cart line, so the Truffle topping is recorded on it.
        placeCart("locDowntown", new JSONArray("[{\"optionCategoryName\":\"Toppings\",\"selectedKeys\":[\"Truffle\"]}]"));
        PastOrderActivity past = openOrders(1);

        // A cart with items asks before it is cleared; Cancel keeps it.
        addToCart("itmSoda", 1, "");
        row(past, 0).findViewById(R.id.rlReorder).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("1 items from the cart will be cleared. \n\nDo you want to continue?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("Soda", CartManager.getInstance().getItem(0).getItem().getName());

        // Ok reorders: the pizza's topping is gone from the menu, so it is left out with a warning.
        row(past, 0).findViewById(R.id.rlReorder).performClick();
        // OK clears the cart and adds the order's lines again. The Margherita's recorded topping
        // is not on the menu, so only Garlic Knots is added.
        clickOk();
        assertEquals("Margherita Pizza was not added as either it's not available or it's options have changed. Please review your order.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, CartManager.getInstance().getItemCount());
        assertEquals("Garlic Knots", CartManager.getInstance().getItem(0).getItem().getName());
        // The cart screen does not open while the warning is showing; it opens after the warning's
        // OK.
        assertNull(nextScreen());
        clickOk();
        assertEquals(CartActivity.class.getName(), nextScreen());
    }

    @Test
    public void unknownOrderTypesAndUnreadableAnswersStillEndInAResult() throws Exception {
        // A type the app does not know leaves the type unset; the rest is read.
        Order order = new Order(new JSONObject("{\"objectId\":\"o1\",\"orderType\":\"pickup\",\"totalAmount\":12.5}"));
        assertFalse(order.isPickUp());
        assertEquals(12.5, order.getTotalAmount(), 0.001);

        // Answers that are not the API's JSON reach the callback as errors.
        String base = AppConfig.apiBaseUrl;
        AppConfig.apiBaseUrl = "http://127.0.0.1:1337/media/"; // pictures, not the API
        try {
            // Each request has its own slot, and the wait needs all three to be non-null. So each
            // call must report an error; a call ending with a null error would leave its slot
            // empty and time out.
            String[] errors = new String[3];
            Order.fetchOrder("o1", (ids, error) -> errors[0] = error);
            Order.fetchOrders((ids, error) -> errors[1] = error);
            order.toggleFavorite((ids, error) -> errors[2] = error);
            assertTrue(Screens.waitUntil(() -> errors[0] != null && errors[1] != null && errors[2] != null, 20000));
        } finally {
            // Restored in finally, so later tests use the real API address even if the wait fails.
            AppConfig.apiBaseUrl = base;
        }
    }
}
