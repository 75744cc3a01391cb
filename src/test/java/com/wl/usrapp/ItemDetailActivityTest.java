/*
 * Tests the item detail screen at Downtown with an empty cart: checking the option rules, adding a
 * line, editing that line in place, and offering scheduling when the item's group hours do not
 * cover the chosen time. open starts the screen for an item and cart position and lets delayed
 * main-looper work run, and collect gathers visible views of one type from the options area. The
 * static CartManager.orderType and scheduledTime are changed during the tests and put back to
 * Delivery and null.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.order.CartManager;
import app.order.Order.OrderType;
import freshbytes.salvatoreitalianrestaurant.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ItemDetailActivityTest {

    /**
     * Each test starts from Downtown selected and an empty cart, whatever the last test added.
     */
    @Before
    public void loadStore() {
        CartActivityTest.loadStore("locDowntown");
        CartManager.getInstance().clearCart();
    }

    /**
     * A position of -1 opens the item as a new line; a cart index opens that line for editing,
     * which shows "Update Cart".
     */
    static ItemDetailActivity open(String itemId, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class)
                .putExtra("item_id", itemId).putExtra("position", position);
        ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        // Running the main looper for 100 ms lets work the screen posts during setup finish before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Walks the tree depth first, in child order, adding views of the type whose own visibility is
     * VISIBLE; an ancestor's visibility is not checked.
     */
    static <T extends View> void collect(View view, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void choosesOptionsAndQuantityThenAddsAndUpdatesTheCartLine() {
        // Pick-up at Downtown is open around the clock, so the item can be ordered now.
        CartManager.orderType = OrderType.PickUp;
        ItemDetailActivity activity = open("itmMargherita", -1);
        // Each category's header: its name, then whether a choice is required.
        ArrayList<CheckedTextView> headers = new ArrayList<>();
        collect(activity.findViewById(R.id.item_options), CheckedTextView.class, headers);
        // The first visible header is the Size category's required marker; its parent's first
        // child holds the category name.
        assertEquals("Required", headers.get(0).getText().toString());
        assertEquals("Size", ((TextView) ((ViewGroup) headers.get(0).getParent()).getChildAt(0)).getText().toString());
        // The size is required: saving without it shows the rule's message.
        activity.footerButton.performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Size must choose 1 option", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();

        ArrayList<RadioButton> radios = new ArrayList<>();
        collect(activity.findViewById(R.id.item_options), RadioButton.class, radios);
        assertEquals(3, radios.size()); // Small, Medium, Large
        // Index 1 is Medium, which adds 3 to the 12 base price.
        radios.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // One plus takes the quantity from 1 to 2.
        activity.findViewById(R.id.qty_plus).performClick();
        ((EditText) activity.findViewById(R.id.chef_instruction)).setText("well done");
        activity.footerButton.performClick();
        // A valid save adds the line and finishes the screen.
        assertTrue(activity.isFinishing());

        CartManager cart = CartManager.getInstance();
        assertEquals(1, cart.getItemCount());
        assertEquals(2, cart.getItem(0).getQuantity());
        assertEquals("well done", cart.getItem(0).getInstructionsForChef());
        assertEquals(30.0, cart.getSubtotal(), 0.001); // (12 + 3 medium) x 2

        // Opened from the cart line, it updates that line in place.
        activity = open("itmMargherita", 0);
        assertEquals("Update Cart", activity.footerButton.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.item_quantity)).getText().toString());
        activity.findViewById(R.id.qty_minus).performClick();
        activity.footerButton.performClick();
        assertEquals(1, cart.getItemCount());
        assertEquals(1, cart.getItem(0).getQuantity());
        // The static order type is put back so later tests start from delivery.
        CartManager.orderType = OrderType.Delivery;
    }

    @Test
    public void itemOutsideItsGroupHoursOffersScheduling() {
        ItemDetailActivity activity = open("itmLunchCombo", -1);
        ArrayList<RadioButton> radios = new ArrayList<>();
        collect(activity.findViewById(R.id.item_options), RadioButton.class, radios);
        // Choosing the first option satisfies the option rule, so the hours check is what stops
        // the save.
        radios.get(0).performClick();
        CartManager.orderType = OrderType.PickUp;
        Calendar early = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        early.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow at 9 in New York time falls before the 11:00 start, whatever the current
        // minutes are.
        early.set(Calendar.HOUR_OF_DAY, 9);
        CartManager.getInstance().scheduledTime = early;
        try {
            activity.footerButton.performClick();
        } finally {
            CartManager.getInstance().scheduledTime = null;
            CartManager.orderType = OrderType.Delivery;
        }
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Lunch Combo is available between 11:00-15:00."));
        // Nothing is added to the cart while the item is outside its hours.
        assertEquals(0, CartManager.getInstance().getItemCount());
        // The positive button leads to ScheduleOrderActivity; the looper idle lets the click start
        // it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScheduleOrderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
