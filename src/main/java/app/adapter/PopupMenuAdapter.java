package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.order.GroupDetail;
import app.order.RestaurantStore;

/**
 * Lists the display names of the selected location's visible menu groups, in menu order, for the
 * category popup.
 */
public class PopupMenuAdapter extends ArrayAdapter<String> {

    public PopupMenuAdapter(Context context) {
        // The names are read once, here, so later changes to the menu do not reach this adapter.
        super(context, android.R.layout.simple_list_item_1, groupNames());
    }

    private static ArrayList<String> groupNames() {
        ArrayList<String> names = new ArrayList<>();
        // A location must be selected and its menu loaded, or this throws.
        for (GroupDetail group : RestaurantStore.getSelectedLocation().getMenu().getVisibleGroups()) {
            names.add(group.getDisplayName());
        }
        return names;
    }
}
