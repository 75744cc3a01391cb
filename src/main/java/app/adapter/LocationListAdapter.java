/*
 * Shows locations as a numbered list, one row per LocationDetail, with the name, the formatted
 * address and a 1-based number. Tapping a row passes that location to locationSelectListener,
 * which the owner must set before any row is clicked. Rows are recycled through a holder kept in
 * the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.order.LocationDetail;
import app.theme.AppTheme;
import app.api.AppUtils;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {

    /**
     * Assigned directly by the owner. It is read only at click time, so it can be set or replaced
     * after rows are bound.
     */
    public LocationSelectListener locationSelectListener = null;
    ArrayList<LocationDetail> locations;
    private LayoutInflater inflater;


    public LocationListAdapter(Context context, ArrayList<LocationDetail> locations) {
        this.locations = locations;
        this.inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the location.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View vw, ViewGroup parent) {
        LocationViewHolder holder;

        if (vw == null) {
            vw = inflater.inflate(R.layout.custom_location_list, parent, false);

            holder = new LocationViewHolder();
            holder.rowView = vw.findViewById(R.id.row_view);
            holder.iconView = vw.findViewById(R.id.locationIconImagevw);
            holder.nameText = vw.findViewById(R.id.locationNameTxt);
            holder.descriptionText = (TextView) vw.findViewById(R.id.locationDescripTxt);
            holder.milesText = (TextView) vw.findViewById(R.id.milesTxt);
            holder.countText = vw.findViewById(R.id.count);

            vw.setTag(holder);
        } else {
            holder = (LocationViewHolder) vw.getTag();
        }

        final LocationDetail location = locations.get(position);
        // The name is set only when a city is present; otherwise a recycled row's name is cleared.
        if (location.getCity() != null) {
            holder.nameText.setText(location.getName());
        } else {
            holder.nameText.setText("");
        }

        holder.descriptionText.setText(AppUtils.formatAddress(location));

        // A fresh listener is set on each bind, so a recycled row always reports the location at
        // its current position.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationSelectListener.onLocationSelected(locations.get(position));
            }
        });
        holder.iconView.setColorFilter(AppTheme.accentColor);
        holder.milesText.setTextColor(AppTheme.accentColor);

        // Numbers start at 1: position 0 shows "1", position 4 shows "5".
        holder.countText.setText(String.valueOf(position + 1));

        return vw;
    }

    class LocationViewHolder {
        LinearLayout rowView;
        ImageView iconView;
        TextView nameText;
        TextView descriptionText;
        TextView milesText;
        TextView countText;
    }


}
