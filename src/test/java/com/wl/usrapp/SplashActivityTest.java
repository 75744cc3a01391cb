/*
 * Robolectric tests run SplashActivity's start-up against the API at AppConfig.apiBaseUrl in three
 * cases: an ordinary launch, a launch whose server cannot be reached and then recovers through Try
 * Again, and a launch from an order notification. Each test builds the activity and then waits on
 * Screens.follow or Screens.waitUntil for the next screen. AppConfig, CartManager, RestaurantStore
 * and Session are static, so their state carries between steps and tests.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.Order;
import app.order.RestaurantStore;
import app.order.Session;
import app.theme.AppConfig;
import com.wl.pastorder.PastOrderActivity;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsConfigLocationsAndMenuThenOpensLocationSearch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity next = Screens.follow(30000);
        // The seed has two locations, so the user picks one first.
        assertTrue(String.valueOf(next), next instanceof SearchLocationActivity);
        // Both seeded locations are loaded and the selected one already carries its menu, so
        // loading had finished before search opened.
        assertEquals(2, RestaurantStore.getLocationCount());
        assertNotNull(RestaurantStore.getSelectedLocation().getMenu());
    }

    @Test
    public void serverDownOffersTryAgainThatSucceedsOnceTheServerIsBack() {
        // The real URL is kept so it can be put back before the retry.
        String api = AppConfig.apiBaseUrl;
        // Port 9 on the loopback address is not expected to accept connections, so loading fails
        // and the error dialog shows.
        AppConfig.apiBaseUrl = "http://127.0.0.1:9/api/";
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try Again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close App", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Restoring the URL before tapping Try Again is what lets the second attempt reach the
        // server and move on.
        AppConfig.apiBaseUrl = api;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.follow(30000) instanceof SearchLocationActivity);
    }

    @Test
    public void orderNotificationOpensHomeThenThatOrderAboveIt() throws Exception {
        CartActivityTest.loadStore("locDowntown");
        CartActivityTest.signUp();
        CartManager cart = CartManager.getInstance();
        CartManager.orderType = Order.OrderType.PickUp;
        ItemDetail soda = RestaurantStore.getSelectedLocation().getMenu().getItemById("itmSoda");
        cart.addItem(new CartItem(soda, soda.getOptionCategories(), 2, ""));
        JSONObject payment = cart.buildPaymentObject();
        payment.put("paymentToken", "tok_wallet");
        payment.put("locationObjectId", "locDowntown");
        String[] orderId = {null};
        // The callback stores the first order id, or the error as text, so the wait below ends
        // whether the order succeeds or fails.
        cart.placeOrder(payment, (ids, error) -> orderId[0] = ids == null ? "" + error : ids.get(0));
        assertTrue(Screens.waitUntil(() -> orderId[0] != null, 20000));
        // Clearing the cart keeps the placed items out of later use of the shared CartManager
        // instance.
        cart.reset();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("isOrderNotification", true).putExtra("orderId", orderId[0]);
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // The last screen started is the order; home was started before it, so it lies below.
        PastOrderActivity past = Screens.follow(30000);
        assertNotNull(past);
        ListView list = past.findViewById(R.id.pastOrderListView);
        // The list fills only after past orders load, and the newly signed-up user has just the
        // one order placed above, hence a count of 1.
        assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000));
        assertEquals(orderId[0], ReflectionHelpers.getField(Session.pastOrders.get(0), "orderId"));
        assertEquals(View.GONE, past.findViewById(R.id.orderAcceptedview).getVisibility());
        Screens.waitUntil(() -> true, 0);
        View row = list.getChildAt(0);
        // PickUp comes from the order type set above, and 2 items from the quantity of 2 sodas.
        assertEquals("PickUp (2 items )", ((TextView) row.findViewById(R.id.orderQuantity)).getText().toString());
        // Following again reaches location search, the home screen that was started below the
        // order screen.
        assertTrue(Screens.follow(30000) instanceof SearchLocationActivity);
    }
}
