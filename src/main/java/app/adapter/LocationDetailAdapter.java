/*
 * Shows a fixed four-row list for the selected location: address, phone, web address and opening
 * hours. Each bind reads the location from RestaurantStore, so a selected location must be present
 * before the list is drawn. The hours row reveals a nested layout whose seven day rows
 * populateDays fills, highlighting today while the location is open. Every icon is tinted with the
 * theme's accent colour.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppUtils;
import app.order.LocationDetail;
import app.order.RestaurantStore;
import app.theme.AppConfig;
import app.theme.AppTheme;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.HashMap;

public class LocationDetailAdapter extends BaseAdapter {

    /**
     * Obtained once from the system service in the constructor and reused for every row.
     */
    private LayoutInflater inflater=null;
    private Context context;


    /**
     * Stored in each row's tag so a recycled row skips the view lookups.
     */
    private class DetailViewHolder {
        ImageView iconView;
        TextView labelText;
        LinearLayout hoursLayout;
    }

    public LocationDetailAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fills the seven day rows of the hours section in v. Index 0 is Sunday, so AppConfig.DAY_NAMES
     * must follow the same Sunday-first order and hold at most seven names, or the arrays below
     * overflow.
     */
    public void populateDays(View v) {
        // Tints the collapse icon of the hours section with the accent colour.
        ImageView hoursIcn = v.findViewById(R.id.img_collapse);
        hoursIcn.setColorFilter(AppTheme.accentColor);

        TextView[] dayNames = new TextView[7];
        dayNames[0] = v.findViewById(R.id.sundayTxtVw);
        dayNames[1] = v.findViewById(R.id.mondayTxtVw);
        dayNames[2] = v.findViewById(R.id.tuesdayTxtVw);
        dayNames[3] = v.findViewById(R.id.wednesdayTxtVw);
        dayNames[4] = v.findViewById(R.id.thursdayTxtVw);
        dayNames[5] = v.findViewById(R.id.fridayTxtVw);
        dayNames[6] = v.findViewById(R.id.saturadayTxtVw);

        TextView[] dayTimes = new TextView[7];
        dayTimes[0] = v.findViewById(R.id.sundayTimeTxtVw);
        dayTimes[1] = v.findViewById(R.id.mondayTimeTxtVw);
        dayTimes[2] = v.findViewById(R.id.tuesdayTimeTxtVw);
        dayTimes[3] = v.findViewById(R.id.wednesdayTimeTxtVw);
        dayTimes[4] = v.findViewById(R.id.thursdayTimeTxtVw);
        dayTimes[5] = v.findViewById(R.id.fridayTimeTxtVw);
        dayTimes[6] = v.findViewById(R.id.saturadayTimeTxtVw);

        String[] dayNamesArray = AppConfig.DAY_NAMES;
        LocationDetail location = RestaurantStore.getSelectedLocation();
        // Keys are the day names exactly as in AppConfig.DAY_NAMES. A day missing from the map
        // yields null text, so its time shows empty.
        HashMap<String,String> openHours = location.getOpenHours();

        for (int i=0; i<dayNamesArray.length; i++) {
            dayNames[i].setText(dayNamesArray[i]);
            dayTimes[i].setText(openHours.get(dayNamesArray[i]));

            // Today's row is highlighted only while the location is open, compared against
            // AppUtils.getTodayIndex() in the same Sunday-first order; other rows get the plain
            // colour back.
            if (i == AppUtils.getTodayIndex() && location.isOpenNow()) {
                dayNames[i].setTextColor(AppTheme.accentColor);
                dayTimes[i].setTextColor(AppTheme.accentColor);
            } else {
                dayNames[i].setTextColor(Color.BLACK);
                dayTimes[i].setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public int getCount() {
        return 4; // address, phone, web, hours
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing item; getView works from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vw, ViewGroup parent) {
        DetailViewHolder holder;

        if (vw == null) {
            vw = inflater.inflate(R.layout.location_detail_cell, parent, false);

            holder = new DetailViewHolder();
            holder.iconView = vw.findViewById(R.id.locationDetailIcon);
            holder.labelText = vw.findViewById(R.id.locationDetailLabel);
            holder.hoursLayout = vw.findViewById(R.id.opnHourLayout);

            vw.setTag(holder);
        } else {
            holder = (DetailViewHolder) vw.getTag();
        }

        // Hidden on every bind so a recycled hours row does not keep the day table visible under
        // another row. Only case 3 shows it again.
        holder.hoursLayout.setVisibility(View.GONE);
        LocationDetail location = RestaurantStore.getSelectedLocation();

        switch (position){
            case 0:
                holder.iconView.setImageResource(R.drawable.ic_place);
                holder.labelText.setText(AppUtils.formatAddress(location));
                break;
            case 1:
                holder.iconView.setImageResource(R.drawable.ic_phone);
                holder.labelText.setText(AppUtils.formatPhoneNumber(location.getPhoneNumber()));
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.ic_web);
                holder.labelText.setText(location.getUrl());
                break;
            case 3:
                holder.iconView.setImageResource(R.drawable.ic_hours);
                holder.labelText.setText("Hours");
                holder.hoursLayout.setVisibility(View.VISIBLE);
                // populateDays looks up the day views inside this row view, so the cell layout
                // must contain the hours section.
                populateDays(vw);
                break;
        }

        // Applied after the switch so every row, new or recycled, gets the accent tint.
        holder.iconView.setColorFilter(AppTheme.accentColor);

        return vw;
    }
}
