/*
 * Single callback that delivers order ids on success or an error message.
 */
package app.callback;

import java.util.ArrayList;

public interface OrderCallback {
    void onResult(ArrayList<String> orderObjectIds, String errorMessage);
}
