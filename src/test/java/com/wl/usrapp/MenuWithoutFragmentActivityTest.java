/*
 * Checks the menu list for one location: the row count and headers, opening an item, the cart bar,
 * and scrolling to a category. The adapter mixes header rows with ItemDetail rows, so list
 * positions count both kinds. A soda line of quantity 2 is put in the cart before the screen is
 * built, so the bar has a count and a price to show.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.api.AppUtils;
import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.RestaurantStore;
import freshbytes.salvatoreitalianrestaurant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h250dp")
public class MenuWithoutFragmentActivityTest {

    @Test
    public void listsLiveItemsUnderGroupHeadersAndOpensItemsCartAndCategories() {
        CartActivityTest.loadStore("locDowntown");
        // The cart is emptied first so the bar's count comes from this soda line alone.
        CartManager.getInstance().clearCart();
        ItemDetail soda = RestaurantStore.getSelectedLocation().getMenu().getItemById("itmSoda");
        CartManager.getInstance().addItem(new CartItem(soda, soda.getOptionCategories().copy(), 2, ""));
        MenuWithoutFragmentActivity activity = Robolectric.buildActivity(MenuWithoutFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // 5 headers and 7 live items of the root groups (the risotto is not live).
        assertEquals(12, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ItemDetail) assertFalse(((ItemDetail) adapter.getItem(i)).getName().contains("Risotto"));
        }
        // Position 8 is a header whose title puts the group's name and its hours on two lines.
        assertEquals("Lunch Specials\n11:00-15:00", ((TextView) adapter.getView(8, null, list)
                .findViewById(com.stripe.android.R.id.header_title)).getText().toString());

        // Tapping the left part of row 1 opens the item screen and passes that row's item id as
        // item_id.
        adapter.getView(1, null, list).findViewById(R.id.leftParent).performClick();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(((ItemDetail) adapter.getItem(1)).getId(), started.getStringExtra("item_id"));

        assertEquals("2", ((TextView) activity.findViewById(R.id.item_count)).getText().toString());
        // Two sodas totalling 5.0 in the app's currency format means one soda is priced at 2.50.
        assertEquals(AppUtils.formatCurrency(5.0), ((TextView) activity.findViewById(R.id.cart_price)).getText().toString());
        activity.findViewById(R.id.view_cart).performClick();
        assertEquals(CartActivity.class.getName(), MainActivityTest.next());

        // The category picker scrolls to the group's header, past the live items only.
        activity.scrollToCategory(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        int first = list.getFirstVisiblePosition();
        list.setSelectionFromTop(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        list.setSelectionFromTop(8, 0); // the Lunch Specials header
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(list.getFirstVisiblePosition(), first);
        // The shared cart is emptied again so the soda does not carry over.
        CartManager.getInstance().clearCart();
    }
}
