/*
 * Callback that receives the location a user picked from the location list.
 */
package app.adapter;

import app.order.LocationDetail;

public interface LocationSelectListener {
    void onLocationSelected(LocationDetail location);
}
