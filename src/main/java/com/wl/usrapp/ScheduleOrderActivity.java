/*
 * Lets the user pick pickup or delivery and either ASAP or a scheduled date and time slot, then
 * stores the choice in CartManager. The order type lives in the static CartManager.orderType, and
 * the chosen moment lives in the static selectedDate, where null means ASAP. Tapping a date in the
 * DateAdapter strip reloads timeSlots through loadTimeSlots, refreshes the labels and rebuilds the
 * spinner. The spinner's selection callback then sets selectedDate to the chosen slot. The footer
 * Set button copies selectedDate into CartManager.scheduledTime and closes; with no available day,
 * only a closing dialog appears.
 */
package com.wl.usrapp;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DateAdapter;
import app.api.AppUtils;
import app.api.BusinessHours;
import app.callbacks.CalendarListener;
import app.order.CartManager;
import app.order.Order;
import app.order.RestaurantStore;
import app.theme.AppConfig;
import app.theme.AppTheme;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleOrderActivity extends BaseActivity implements CalendarListener, AdapterView.OnItemSelectedListener {

    /**
     * Holds the chosen slot, with null meaning ASAP; static, so it outlives this activity, though
     * onCreate overwrites it whenever any day is available.
     */
    public static Calendar selectedDate;

    TextView asapTab, scheduleTab, deliveryTypeTab, pickupTab;
    LinearLayout scheduleView;
    RecyclerView dateList;
    DateAdapter dateAdapter;
    ImageView iconView;
    TextView labelText, weekdayText, openHourText, deliveryUnavailable;
    LinearLayout openHourLayout;
    ArrayList<Calendar> availableDays;
    Spinner timeSpinner;
    /**
     * Slots for selectedDate's day under the current order type; its order matches the spinner's
     * positions.
     */
    ArrayList<Calendar> timeSlots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles(null, null);
        setActionBarMode(ActionBarMode.None);

        availableDays = RestaurantStore.getSelectedLocation().getAvailableDates(CartManager.orderType);
        // With no available days the views are never set up, and the dialog's button only closes
        // the screen.
        if (availableDays.size() > 0) {
            initViews();

            // A saved schedule is reused as is; otherwise the first slot of the first available
            // day becomes the default.
            if (CartManager.getInstance().scheduledTime != null) {
                selectedDate = CartManager.getInstance().scheduledTime;
                loadTimeSlots();
            } else {
                pickDefaultDate();
            }
            // Opens in schedule mode in both cases, so a cart with no saved time starts on the
            // first slot rather than ASAP.
            showScheduleMode();
            updateOrderTypeUi();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("");
            alertDialogBuilder.setMessage("This location is closed for next " + RestaurantStore.getAheadDays() + " days");
            alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialogBuilder.show();
        }
    }

    @Override
    protected void  bindViews(){
        super.bindViews();

        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.asap_txtview) {
            // INVISIBLE rather than GONE keeps the schedule area's space in the layout.
            scheduleView.setVisibility(View.INVISIBLE);
            showAsapMode();
        }
        if (v.getId() == R.id.schedule_txtview) {
            scheduleView.setVisibility(View.VISIBLE);
            showScheduleMode();
        }
        if (v.getId() == R.id.ot_delivery_txtview) {
            // Switching order type also sets the fee key (TIP_20 here, TIP_NONE for pickup) and
            // reloads slots and labels through updateOrderTypeUi.
            CartManager.orderType = Order.OrderType.Delivery;
            CartManager.getInstance().setFeeKey(AppConfig.TIP_20);
            updateOrderTypeUi();
        }
        if (v.getId() == R.id.ot_pickup_txtview) {
            CartManager.orderType = Order.OrderType.PickUp;
            CartManager.getInstance().setFeeKey(AppConfig.TIP_NONE);
            updateOrderTypeUi();
        }
        if (v.getId() == R.id.footer_btn) {
            confirmOrder();
        }
    }

    private void showScheduleMode() {
        // After ASAP mode selectedDate is null, so the first slot of the first day is chosen again
        // and the date strip is told to highlight it.
        if (selectedDate == null) {
            pickDefaultDate();
            dateAdapter.setSelectedDate(selectedDate);
        }

        scheduleTab.setBackgroundColor(AppTheme.accentColor);
        scheduleTab.setTextColor(Color.WHITE);
        asapTab.setBackgroundColor(Color.WHITE);
        asapTab.setTextColor(AppTheme.accentColor);

        iconView.setImageResource(R.drawable.calendar);
        labelText.setText(BusinessHours.formatDateTime(selectedDate));

        updateDateLabels();
        populateTimeSpinner();
    }

    private void showAsapMode() {
        asapTab.setBackgroundColor(AppTheme.accentColor);
        asapTab.setTextColor(Color.WHITE);
        scheduleTab.setBackgroundColor(Color.WHITE);
        scheduleTab.setTextColor(AppTheme.accentColor);

        iconView.setImageResource(R.drawable.time);
        labelText.setText("As soon as possible");
        selectedDate = null;
    }

    void pickDefaultDate() {
        // Slots are loaded for the first available day, then selectedDate narrows to that day's
        // first slot; this expects that day to have at least one slot.
        selectedDate = availableDays.get(0);
        loadTimeSlots();
        selectedDate = timeSlots.get(0);
    }

    void populateTimeSpinner() {
        int defaultIndex = 0;
        // Matches the saved time's hour, minute and AM/PM against each slot, ignoring the date;
        // the last match wins, and with no match or no saved time index 0 is used. Example: a
        // saved 18:30 selects the 18:30 slot of whatever day is shown.
        if (timeSlots.size() > 0 && CartManager.getInstance().scheduledTime != null) {
            Calendar scheduledTime = CartManager.getInstance().scheduledTime;
            for (int i = 0; i < timeSlots.size(); i++) {
                Calendar slot = timeSlots.get(i);
                if (slot.get(Calendar.HOUR_OF_DAY) == scheduledTime.get(Calendar.HOUR_OF_DAY) && slot.get(Calendar.MINUTE) == scheduledTime.get(Calendar.MINUTE) && slot.get(Calendar.AM_PM) == scheduledTime.get(Calendar.AM_PM))
                    defaultIndex = i;
            }
        }

        List<String> list = new ArrayList<String>();
        for (Calendar slot: timeSlots) {
            list.add(BusinessHours.formatTime(slot));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        timeSpinner.setAdapter(dataAdapter);
        timeSpinner.setSelection(defaultIndex);
    }

    void loadTimeSlots() {
        if (selectedDate == null) {
            return;
        }

        // For today, slots start from the location's current time; for any other day they start
        // from that day's midnight, computed on a clone so selectedDate keeps its time.
        Calendar defaultDate = RestaurantStore.getSelectedLocation().getNowCalendar();
        if (!BusinessHours.isToday(selectedDate)) {
            defaultDate = (Calendar) selectedDate.clone();
            BusinessHours.clearTimeOfDay(defaultDate);
        }
        timeSlots = RestaurantStore.getSelectedLocation().getAvailableSlots(CartManager.orderType, defaultDate);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Setting the selection in populateTimeSpinner also fires this callback, so the slot the
        // spinner shows is the one selectedDate holds.
        if (position >= 0) {
            // position indexes the list built from timeSlots in populateTimeSpinner, so both must
            // come from the same timeSlots.
            selectedDate = timeSlots.get(position);
            labelText.setText(BusinessHours.formatDateTime(selectedDate));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    void updateDateLabels() {
        // First label names the day (or Today) plus the order type; the second shows that
        // weekday's entry from the location's hours for the current type.
        String txt = BusinessHours.isToday(selectedDate) ? "Today" : BusinessHours.dayName(selectedDate.get(Calendar.DAY_OF_WEEK));
        txt += (CartManager.orderType == Order.OrderType.PickUp) ? " Pick Up Hours" : " Delivery Hours";
        weekdayText.setText(txt);

        String dayName = BusinessHours.dayName(selectedDate.get(Calendar.DAY_OF_WEEK));
        openHourText.setText(BusinessHours.findHoursEntry(dayName, RestaurantStore.getSelectedLocation().getHours(CartManager.orderType)));
    }

    void confirmOrder() {
        // Delivery without location delivery info is refused and the screen stays open; otherwise
        // selectedDate is stored, and a null value records ASAP.
        if (CartManager.orderType == Order.OrderType.Delivery && !RestaurantStore.getSelectedLocation().hasDeliveryInfo()) {
            AppUtils.createAlert(context, "Alert!", getString(R.string.DELIVERY_NOT_AVAILABLE), "Ok").show();
            return;
        }

        CartManager.getInstance().scheduledTime = selectedDate;
        finish();
    }

    @Override
    public void onDateSelected(Calendar dt) {
        // Taps are ignored while the cart already holds a scheduled time, so the strip only
        // changes the day when no time was saved earlier.
        if (dt == null || CartManager.getInstance().scheduledTime != null)
            return;
        selectedDate = dt;
        loadTimeSlots();
        // Choosing a day resets the time to that day's first slot.
        selectedDate = timeSlots.get(0);
        labelText.setText(BusinessHours.formatDateTime(selectedDate));
        updateDateLabels();
        populateTimeSpinner();
    }

    void updateOrderTypeUi() {
        // Cleared first so switching back to pickup hides the delivery warning and restores the
        // hours.
        deliveryUnavailable.setVisibility(View.GONE);
        openHourLayout.setVisibility(View.VISIBLE);
        if (CartManager.orderType == Order.OrderType.PickUp) {
            pickupTab.setBackgroundColor(AppTheme.accentColor);
            pickupTab.setTextColor(Color.WHITE);
            deliveryTypeTab.setBackgroundColor(Color.WHITE);
            deliveryTypeTab.setTextColor(AppTheme.accentColor);
        } else {
            if (!RestaurantStore.getSelectedLocation().hasDeliveryInfo()) {
                deliveryUnavailable.setVisibility(View.VISIBLE);
                openHourLayout.setVisibility(View.GONE);
            }
            deliveryTypeTab.setBackgroundColor(AppTheme.accentColor);
            deliveryTypeTab.setTextColor(Color.WHITE);
            pickupTab.setBackgroundColor(Color.WHITE);
            pickupTab.setTextColor(AppTheme.accentColor);
        }

        // reload time slots for the selected order type; in ASAP mode showScheduleMode does it
        // when Schedule is tapped
        if (selectedDate == null) return;
        loadTimeSlots();
        updateDateLabels();
        populateTimeSpinner();
    }

    public void initViews() {
        LinearLayout baseView = (LinearLayout) findViewById(R.id.base_container);
        LayoutInflater inflater = getLayoutInflater() ;
        View internalView = inflater.inflate(R.layout.activity_schedule_order,null);
        baseView.addView(internalView);

        LinearLayout delvTypeLayout = (LinearLayout) findViewById(R.id.delivery_type_bg);
        LinearLayout orderTypeLayout = (LinearLayout) findViewById(R.id.order_type_bg);
        openHourLayout = (LinearLayout) findViewById(R.id.open_hour_layout);
        delvTypeLayout.setBackgroundColor(AppTheme.accentColor);
        orderTypeLayout.setBackgroundColor(AppTheme.accentColor);

        iconView = (ImageView) findViewById(R.id.sch_label_icon);
        labelText = (TextView) findViewById(R.id.sch_label);

        footerButton.setText("Set");

        asapTab = (TextView) findViewById(R.id.asap_txtview);
        asapTab.setOnClickListener(this);
        deliveryUnavailable = (TextView) findViewById(R.id.delv_available);
        deliveryUnavailable.setTextColor(Color.RED);
        weekdayText = (TextView) findViewById(R.id.textView_weekday);
        openHourText = (TextView) findViewById(R.id.textView_weekday_openHour);
        scheduleTab = (TextView) findViewById(R.id.schedule_txtview);
        scheduleTab.setOnClickListener(this);
        deliveryTypeTab = (TextView) findViewById(R.id.ot_delivery_txtview);
        deliveryTypeTab.setOnClickListener(this);
        pickupTab = (TextView) findViewById(R.id.ot_pickup_txtview);
        pickupTab.setOnClickListener(this);
        scheduleView = (LinearLayout) findViewById(R.id.schedule_view);
        dateList = (RecyclerView) findViewById(R.id.dateList);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        dateList.setLayoutManager(layoutManager);

        // Seeded with the saved scheduled time, possibly null, and reports taps back through
        // onDateSelected.
        dateAdapter = new DateAdapter(context, CartManager.getInstance().scheduledTime, this);
        dateList.setAdapter(dateAdapter);

        footerButton.setOnClickListener(this);

        timeSpinner = (Spinner) findViewById(R.id.spinner);

        timeSpinner.setOnItemSelectedListener(this);
    }
}
