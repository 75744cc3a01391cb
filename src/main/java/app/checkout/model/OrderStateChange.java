package app.checkout.model;

import org.json.JSONObject;

/**
 * One entry of an order's "orderStateChanges": {"state": ...}.
 */
public class OrderStateChange {
    private final String label;

    public OrderStateChange(JSONObject json) {
        // A missing state gives an empty label, not null.
        label = json.optString("state");
    }

    public String getLabel() {
        return label;
    }
}
