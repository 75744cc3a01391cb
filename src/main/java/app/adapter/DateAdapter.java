package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.BusinessHours;
import app.callbacks.CalendarListener;
import app.order.CartManager;
import app.order.RestaurantStore;
import app.theme.AppTheme;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    Calendar selectedDate;
    CalendarListener listener;
    ArrayList<Calendar> dates;

    public class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public Button dateButton;
        public DateViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.sch_date_txt);
            dateButton = (Button) itemView.findViewById(R.id.sch_date_btn);
        }
    }

    /**
     * The date list comes from the selected location and the current order type at construction.
     */
    public DateAdapter(Context context, Calendar currentDate, CalendarListener listener) {
        this.selectedDate= currentDate;
        this.listener = listener;
        dates = RestaurantStore.getSelectedLocation().getAvailableDates(CartManager.orderType);
    }

    /**
     * Clears the old list before replacing it. Because the list may be the store's own, clearing
     * it can also empty data held there.
     */
    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
        this.dates.clear();
        this.dates = RestaurantStore.getSelectedLocation().getAvailableDates(CartManager.orderType);
        this.notifyDataSetChanged();
    }

    /**
     * A null date leaves selectedDate null, so the first row stays the default highlight until a
     * date is picked.
     */
    void highlightDate(DateViewHolder holder, Calendar date) {
        this.selectedDate = date;
        holder.dateButton.setBackgroundColor(AppTheme.accentColor);
        holder.dateButton.setTextColor(Color.WHITE);
        holder.dayText.setTextColor(AppTheme.accentColor);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }



    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        final DateViewHolder h = (DateViewHolder) holder;
        final Calendar date = dates.get(pos);
        h.dateButton.setText((String) DateFormat.format("d", date));
        String dayName;
        if (BusinessHours.isToday(date)) {
            dayName = "Today";
        } else {
            dayName = BusinessHours.dayName(date.get(Calendar.DAY_OF_WEEK));
        }
        h.dayText.setText(dayName);

        // With nothing selected, the first available date is highlighted as the default.
        if (selectedDate == null && pos == 0){
            highlightDate(h, null);
        } else if (selectedDate !=null && date !=null && BusinessHours.isSameDay(selectedDate, date)){
            highlightDate(h, date);
        } else {
            h.dateButton.setBackgroundColor(Color.WHITE);
            h.dateButton.setTextColor(Color.BLACK);
            h.dayText.setTextColor(Color.BLACK);
        }

        h.dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightDate(h, date);
                // Picking a new day clears the scheduled time, so a time chosen for another day
                // cannot carry over.
                CartManager.getInstance().scheduledTime = null;
                listener.onDateSelected(date);
                // Rebinds every row so the previously highlighted date goes back to the plain
                // colours.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.future_order_date_item, parent, false);
        return new DateViewHolder(view);
    }
}
