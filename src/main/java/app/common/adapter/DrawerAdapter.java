/*
 * Supplies the navigation drawer's rows from a list of drawer items, inflating the drawer_item
 * layout and filling its icon and title for each position.
 */
package app.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.common.order.DrawerItem;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Fills the navigation drawer list with one icon-and-title row per item.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.drawer_item, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused and only a missing one is inflated; both are refilled below, so
        // no old icon or title stays.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, parent, false);
        }
        DrawerItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.drawer_item_icon)).setImageResource(item.getIconRes());
        ((TextView) view.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
        return view;
    }
}
