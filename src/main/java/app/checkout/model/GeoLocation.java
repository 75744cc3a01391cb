/*
 * Holds the coordinates of a GeoPoint JSON object, and a missing or non-numeric coordinate reads
 * as 0, so a location without coordinates sits at 0,0 rather than failing.
 */
package app.checkout.model;

import org.json.JSONObject;

/**
 * A Parse GeoPoint: {"__type":"GeoPoint","latitude":..,"longitude":..}.
 */
public class GeoLocation {
    private final double latitude;
    private final double longitude;

    public GeoLocation(JSONObject json) {
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
