package app.checkout.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.AppUtils;
import app.theme.AppConfig;

/**
 * A saved delivery address. Its JSON keys (in the user's "deliveryAddress" array and in the payment
 * object) are the ones of an order's userInfo: name, phone, deliveryAddLine1, deliveryAddLine2,
 * deliveryCity, deliveryState, deliveryZip.
 */
public class DeliveryAddress {
    private final String name, phoneNumber, addLine1, addLine2, city, state, zipCode;
    /**
     * Driving distance from the selected location in metres, once computed.
     */
    private int distance;
    /**
     * 1-based position of the address in the address popup when it was chosen.
     */
    public int sortOrder;

    public DeliveryAddress(String name, String phoneNumber, String addLine1, String addLine2, String city, String state, String zipCode) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.addLine1 = addLine1;
        this.addLine2 = addLine2;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
    }

    /**
     * Missing keys become empty strings through optString, so a partial object still builds;
     * isComplete then tells whether it is usable.
     */
    public DeliveryAddress(JSONObject json) {
        this(json.optString("name"), json.optString("phone"), json.optString("deliveryAddLine1"), json.optString("deliveryAddLine2"),
                json.optString("deliveryCity"), json.optString("deliveryState"), json.optString("deliveryZip"));
    }

    /**
     * Null when the JSON cannot be built.
     */
    public JSONObject toJson() {
        try {
            // The fields go into a fresh object; writeDeliveryFields can add the same keys to an
            // existing object such as the payment one.
            return writeDeliveryFields(new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This overwrites any of the seven keys already in json and returns the same object. A null
     * field removes its key, since JSONObject.put drops null values.
     */
    public JSONObject writeDeliveryFields(JSONObject json) throws JSONException {
        json.put("name", name);
        json.put("phone", phoneNumber);
        json.put("deliveryAddLine1", addLine1);
        json.put("deliveryAddLine2", addLine2);
        json.put("deliveryCity", city);
        json.put("deliveryState", state);
        json.put("deliveryZip", zipCode);
        return json;
    }

    /**
     * Every field but the second address line is filled.
     */
    public boolean isComplete() {
        // The second line is optional; for every other field an empty or null value counts as
        // unfilled.
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(addLine1)
                && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(zipCode);
    }

    /**
     * "line1, line2, city, state zip", preceded by "name, phone" on its own line when withContact.
     */
    public String getFormatted(boolean withContact) {
        // For example, "12 Main St", "Apt 4", "Springfield", "IL", "62701" gives "12 Main St, Apt
        // 4, Springfield, IL 62701". An empty second line drops its comma too.
        String address = addLine1 + (TextUtils.isEmpty(addLine2) ? "" : ", " + addLine2) + ", " + city + ", " + state + " " + zipCode;
        return withContact ? name + ", " + AppUtils.formatPhoneNumber(phoneNumber) + "\n" + address : address;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * The value is in metres, not miles; it stays 0 until a distance is set.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getDistanceMiles() {
        // For example, 8047 m × 0.000621371 ≈ 5.0002 miles before rounding to 2 places.
        return AppUtils.round(distance * AppConfig.METERS_TO_MILES, 2);
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddLine1() {
        return addLine1;
    }

    public String getAddLine2() {
        return addLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }
}
