/*
 * Prices delivery from a distance-tiered fee table read from JSON. It also reads a minimum order
 * amount, a tax flag, a fee type and an optional list of map coordinates. The constructor fills a
 * TreeMap from each tier's upper bound to its fee, so tiers stay sorted ascending by distance.
 * calculateFee scales the incoming distance, asks getFee for the first tier whose bound covers it,
 * and applies that fee as a flat amount or as a percentage of the order amount. getMaxRange
 * reports the largest tier bound back in the caller's distance units.
 */
package app.order;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.api.AppUtils;
import app.theme.AppConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryConfig implements DeliveryFee {
    private final boolean taxDeliveryFee;
    private final double  minAmount;
    private final String  feeType;
    private final String  notifyEmail;
    /**
     * Keyed by each tier's upper distance bound; the TreeMap's ascending order is what lets getFee
     * stop at the first match.
     */
    private       Map<Double, Double> deliveryFees = new TreeMap<>();
    private       ArrayList<LatLng> coordinates    = new ArrayList<>();

    public DeliveryConfig(JSONObject deliveryConfig) throws JSONException {
        this.taxDeliveryFee = deliveryConfig.optBoolean("taxDeliveryFee", true);
        this.minAmount = deliveryConfig.getDouble("minAmount");
        this.feeType = deliveryConfig.optString("feeType", "");
        this.notifyEmail = deliveryConfig.optString("notifyEmail", null);

        JSONObject feeJsonObject = deliveryConfig.optJSONObject("fee");

        Iterator<String> keys = feeJsonObject.keys();
        while (keys.hasNext()) {
            String keyStr = keys.next();
            // A key such as "0-5" keeps only the part after the dash, so it is stored under 5; a
            // plain key such as "5" is parsed whole. Two keys with the same upper bound overwrite
            // each other.
            double distance = keyStr.contains("-") ? Double.parseDouble(keyStr.split("-")[1]) : Double.parseDouble(keyStr);
            double feeAmount = feeJsonObject.getDouble(keyStr);
            feeAmount = AppUtils.round(feeAmount, 2);
            deliveryFees.put(distance, feeAmount);
        }

        if (deliveryConfig.has("coordinates")) {
            JSONArray coordinates = deliveryConfig.getJSONArray("coordinates");
            for (int i = 0; i < coordinates.length(); i++) {
                JSONObject coordinate = coordinates.getJSONObject(i);
                Double lat = Double.parseDouble(coordinate.getString("lat"));
                Double lng = Double.parseDouble(coordinate.getString("lng"));
                this.coordinates.add(new LatLng(lat, lng));
            }
        }
    }

    @Override
    public double calculateFee(int distance, double amount) {
        // The distance is turned into the tiers' unit (DISTANCE_FACTOR per unit) before the lookup.
        double deliveryAmount = getFee((double) distance / AppConfig.DISTANCE_FACTOR);
        // Any fee type other than "percentage" is used as a flat amount; with "percentage", a
        // 40.00 order and a fee of 10 give 4.00. No minimum-amount check is made here.
        return AppUtils.round(this.feeType.equals("percentage") ? ((amount * deliveryAmount) / 100) : deliveryAmount, 2);
    }

    @Override
    public double getMinAmount() {
        return minAmount;
    }

    @Override
    public String getFeeType() {
        return feeType;
    }

    @Override
    public boolean isTaxDeliveryFee() {
        return taxDeliveryFee;
    }

    @Override
    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }

    @Override
    public int getMaxRange() {
        double max = 0;
        for (Map.Entry<Double, Double> entry : deliveryFees.entrySet()) {
            double distance = entry.getKey();
            max = distance > max ? distance : max;
        }
        // Multiplying by DISTANCE_FACTOR undoes the division in calculateFee, so the result is in
        // the same units as its distance argument; an empty table gives 0.
        return (int) (AppUtils.round(max, 2) * AppConfig.DISTANCE_FACTOR);
    }

    public double getFee(double distance) {
        double deliveryAmount = 0;
        for (Map.Entry<Double, Double> entry : deliveryFees.entrySet()) {
            double maxDistance = entry.getKey();
            // With tiers 2→3.00 and 5→5.00, a distance of 3.2 skips 2 and takes 5.00; a distance
            // past the last bound leaves the fee at 0.
            if (distance <= maxDistance) {
                deliveryAmount = entry.getValue();
                break;
            }
        }
        return AppUtils.round(deliveryAmount, 2);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeliveryConfig{");
        sb.append("minAmount=").append(minAmount);
        sb.append(", notifyEmail='").append(notifyEmail).append('\'');
        sb.append(", feeType=").append(feeType);
        sb.append(", deliveryFees=").append(deliveryFees);
        sb.append('}');
        return sb.toString();
    }
}
