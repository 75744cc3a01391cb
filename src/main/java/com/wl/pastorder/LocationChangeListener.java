/*
 * Dialog button handler that makes a past order's location the selected one and, once that
 * finishes, reorders the order through ResultCallback and ResultDispatcher, which read these
 * package-visible fields.
 */
package com.wl.pastorder;

import android.content.Context;
import android.content.DialogInterface;

import app.order.LocationDetail;
import app.order.Order;
import app.order.RestaurantStore;

class LocationChangeListener implements DialogInterface.OnClickListener {
    final LocationDetail location;
    final Context context;
    final PastOrderActivity activity;
    final Order order;

    LocationChangeListener(PastOrderActivity activity, LocationDetail location, Context context, Order order) {
        this.activity = activity;
        this.location = location;
        this.context = context;
        this.order = order;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are ignored; any button wired to this listener triggers the
        // location change.
        RestaurantStore.selectLocation(location, new ResultCallback(this));
    }
}
