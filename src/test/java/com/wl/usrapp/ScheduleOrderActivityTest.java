/*
 * Checks the schedule screen, which writes the order type and the requested time into the
 * CartManager singleton. Each test loads a store through CartActivityTest.loadStore and opens
 * ScheduleOrderActivity. It then drives the order-type, ASAP, schedule and date controls and reads
 * CartManager.orderType and cart.scheduledTime, where null means as soon as possible. Date rows
 * are bound and clicked by calling the DateAdapter directly, and the time spinner is set by
 * position into the screen's timeSlots list. Because the cart is shared, a time saved by one step
 * is preselected when the screen next opens.
 */
package com.wl.usrapp;

import static com.wl.usrapp.CartActivityTest.alert;
import static com.wl.usrapp.CartActivityTest.message;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DateAdapter;
import app.api.BusinessHours;
import app.order.CartManager;
import app.order.LocationDetail;
import app.order.Order;
import app.order.RestaurantStore;
import app.theme.AppConfig;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleOrderActivityTest {
    /**
     * The singleton the screen writes to; its state carries across each open() within a test.
     */
    final CartManager cart = CartManager.getInstance();

    static ScheduleOrderActivity open() {
        ScheduleOrderActivity s = Robolectric.buildActivity(ScheduleOrderActivity.class).setup().get();
        Screens.waitUntil(() -> true, 0);
        return s;
    }

    static void pickTime(ScheduleOrderActivity s, int index) {
        // The screen's label and chosen slot are expected to follow the spinner's selected
        // position.
        s.timeSpinner.setSelection(index);
        Screens.waitUntil(() -> true, 0);
    }

    @Test
    public void asapOrScheduledDateAndSlotIsSetInTheCart() {
        CartActivityTest.loadStore("locDowntown");
        ScheduleOrderActivity s = open();
        s.findViewById(R.id.ot_pickup_txtview).performClick();
        assertEquals(Order.OrderType.PickUp, CartManager.orderType);
        // Switching to pick-up also sets the fee key to no tip.
        assertEquals(AppConfig.TIP_NONE, cart.getFeeKey());
        s.findViewById(R.id.asap_txtview).performClick();
        assertEquals("As soon as possible", s.labelText.getText().toString());
        s.findViewById(R.id.footer_btn).performClick();
        // As soon as possible is saved as a null scheduled time, and the screen closes.
        assertNull(cart.scheduledTime);
        assertTrue(s.isFinishing());

        // Open every day: today (if slots remain) and the 3 look-ahead days; pick the day after tomorrow.
        s = open();
        s.findViewById(R.id.schedule_txtview).performClick();
        DateAdapter dates = s.dateAdapter;
        int count = dates.getItemCount();
        assertTrue(count >= 3);
        RecyclerView.ViewHolder holder = dates.onCreateViewHolder(s.dateList, 0);
        // count - 2 is the day after tomorrow whether or not today is listed. With 4 dates, index
        // 2 is today plus two days; with 3, index 1 is tomorrow plus one day.
        dates.onBindViewHolder(holder, count - 2);
        holder.itemView.findViewById(R.id.sch_date_btn).performClick();
        // The regex strips the leading weekday name, so the check does not depend on which day it
        // is.
        assertEquals("Pick Up Hours", s.weekdayText.getText().toString().replaceAll("^\\w+ ", ""));
        assertEquals("00:00-23:59", s.openHourText.getText().toString());
        pickTime(s, 3);
        Calendar chosen = s.timeSlots.get(3);
        assertEquals(BusinessHours.formatDateTime(chosen), s.labelText.getText().toString());
        s.findViewById(R.id.footer_btn).performClick();
        assertEquals(chosen.getTimeInMillis(), cart.scheduledTime.getTimeInMillis());
        // For hours of 00:00-23:59, slot 3 is 00:45, which matches slots counted from midnight in
        // 15-minute steps: 00:00, 00:15, 00:30, 00:45.
        assertEquals(0, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, chosen.get(Calendar.MINUTE));

        // Reopened with that time scheduled: it is preselected, and the first slot can be chosen.
        s = open();
        // Reopened, the screen finds the saved time's slot and selects its position.
        assertEquals(3, s.timeSpinner.getSelectedItemPosition());
        pickTime(s, 0);
        s.findViewById(R.id.footer_btn).performClick();
        assertEquals(s.timeSlots.get(0).getTimeInMillis(), cart.scheduledTime.getTimeInMillis());

        // Delivery has its own hours (10:00-14:30, 16:00-...): slots follow them.
        cart.scheduledTime = null;
        s = open();
        s.findViewById(R.id.ot_delivery_txtview).performClick();
        assertEquals(View.GONE, s.deliveryUnavailable.getVisibility());
        dates = s.dateAdapter;
        holder = dates.onCreateViewHolder(s.dateList, 0);
        // The last date is a future day, so its first delivery slot is the 10:00 opening and not a
        // time later today.
        dates.onBindViewHolder(holder, dates.getItemCount() - 1);
        holder.itemView.findViewById(R.id.sch_date_btn).performClick();
        assertEquals(10, s.timeSlots.get(0).get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void orderTypeSwitchesInAsapModeAndScheduleThenShowsTheNewType() {
        CartActivityTest.loadStore("locDowntown");
        CartManager.orderType = Order.OrderType.Delivery;
        cart.scheduledTime = null;
        ScheduleOrderActivity s = open();
        s.findViewById(R.id.asap_txtview).performClick();
        s.findViewById(R.id.ot_pickup_txtview).performClick();
        assertEquals(Order.OrderType.PickUp, CartManager.orderType);
        // In ASAP mode, changing the type keeps the label on as soon as possible.
        assertEquals("As soon as possible", s.labelText.getText().toString());

        s.findViewById(R.id.schedule_txtview).performClick();
        Screens.waitUntil(() -> true, 0);
        assertTrue(s.weekdayText.getText().toString().endsWith(" Pick Up Hours"));
        // The spinner holds one entry per pick-up slot, and the label shows the first slot once
        // scheduling is chosen.
        assertEquals(s.timeSlots.size(), s.timeSpinner.getCount());
        assertEquals(BusinessHours.formatDateTime(s.timeSlots.get(0)), s.labelText.getText().toString());
    }

    @Test
    public void theSlotTheSpinnerShowsIsTheOneSet() {
        CartActivityTest.loadStore("locDowntown");
        CartManager.orderType = Order.OrderType.PickUp;
        cart.scheduledTime = null;
        ScheduleOrderActivity s = open();
        DateAdapter dates = s.dateAdapter;
        RecyclerView.ViewHolder holder = dates.onCreateViewHolder(s.dateList, 0);
        dates.onBindViewHolder(holder, dates.getItemCount() - 1);
        holder.itemView.findViewById(R.id.sch_date_btn).performClick();

        // Pick Up -> Delivery: the first delivery slot (10:00), not the earlier pick-up one.
        s.findViewById(R.id.ot_delivery_txtview).performClick();
        Screens.waitUntil(() -> true, 0);
        assertEquals(BusinessHours.formatDateTime(s.timeSlots.get(0)), s.labelText.getText().toString());
        pickTime(s, 3);
        // Selecting the same position again does not fire a Spinner selection, so the spinner
        // moves to 3 and back so that slot 0 is set by a real selection.
        pickTime(s, 0);
        s.findViewById(R.id.footer_btn).performClick();
        assertEquals(10, cart.scheduledTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(s.timeSlots.get(0).getTimeInMillis(), cart.scheduledTime.getTimeInMillis());
    }

    @Test
    public void locationClosedForTheLookAheadDaysShowsItsAlert() {
        CartActivityTest.loadStore("locMidtown");
        LocationDetail midtown = RestaurantStore.getSelectedLocation();
        // Clearing both hour lists on the selected location, which is shared state, leaves no open
        // day in the look-ahead window.
        midtown.openHours.clear();
        midtown.pickUpHours.clear();
        CartManager.orderType = Order.OrderType.PickUp;
        ScheduleOrderActivity s = open();
        assertEquals("This location is closed for next 3 days", message(alert()));
        // The negative button closes the screen instead of leaving it without slots.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitUntil(() -> true, 0);
        assertTrue(s.isFinishing());
    }
}
