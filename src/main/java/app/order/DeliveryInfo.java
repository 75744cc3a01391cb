/*
 * Prices delivery from a matrix of distance ranges read from JSON, where each range holds price
 * bands with their own fee. calculateFee first returns 0 for orders below the minimum amount.
 * Otherwise findFee picks the first distance range containing the distance and asks it for the
 * band containing the order amount. The band fee is returned as is for the "fixed" type or applied
 * as a percentage for "percentage"; every other outcome yields 0. Ranges and bands are half-open,
 * start inclusive and end exclusive, and are searched in JSON order.
 */
package app.order;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import app.api.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryInfo implements DeliveryFee {
    private final boolean                taxDeliveryFee;
    private final String  feeType;
    /**
     * Kept in JSON order, which getMaxRange relies on when it reads the last entry as the farthest
     * range.
     */
    private final ArrayList<DeliveryRange> feeMatrix = new ArrayList<>();
    private final double minAmount;
    private final String  notifyEmail;
    private       ArrayList<LatLng> coordinates = new ArrayList<>();

    public DeliveryInfo(JSONObject deliveryObject) throws JSONException {
        this.taxDeliveryFee = deliveryObject.optBoolean("taxDeliveryFee", true);
        this.minAmount = deliveryObject.getDouble("minAmount");
        this.feeType = deliveryObject.optString("feeType", "");
        this.notifyEmail = deliveryObject.optString("notifyEmail", null);

        JSONArray feeMatrixArray = deliveryObject.getJSONArray("feeMatrix");
        for (int i = 0; i < feeMatrixArray.length(); i++) {
            feeMatrix.add(new DeliveryRange(feeMatrixArray.getJSONObject(i)));
        }

        if (deliveryObject.has("coordinates")) {
            JSONArray coordinates = deliveryObject.getJSONArray("coordinates");
            for (int i = 0; i < coordinates.length(); i++) {
                JSONObject coordinate = coordinates.getJSONObject(i);
                Double lat = Double.parseDouble(coordinate.getString("lat"));
                Double lng = Double.parseDouble(coordinate.getString("lng"));
                this.coordinates.add(new LatLng(lat, lng));
            }
        }
    }

    /**
     * Returns the fee of the first range containing the distance, or -1. The search stops at that
     * range even when none of its price bands holds the amount, so a later overlapping range is
     * never tried.
     */
    private double findFee(int distance, double amount) {
        for (int i = 0; i < feeMatrix.size(); i++) {
            DeliveryRange deliveryRange = feeMatrix.get(i);
            if (deliveryRange.isInRange(distance)) {
                return deliveryRange.getFee(distance, amount);
            }
        }
        return -1;
    }

    @Override
    public double calculateFee(int distance, double amount) {
        // An amount below minAmount gives 0 before any range is searched.
        if (amount < getMinAmount()) {
            return 0;
        }
        double deliveryAmount = findFee(distance, amount);
        // A -1 from the lookup means no range or band matched, which gives no fee.
        if (deliveryAmount < 0) {
            return 0;
        }
        // Distance is compared directly with the integer range bounds, with no unit scaling. For a
        // 60.00 order in a band with fee 5, "fixed" returns 5 and "percentage" returns 3.00.
        if (feeType.equals("fixed")) {
            return deliveryAmount;
        }
        if (feeType.equals("percentage")) {
            return AppUtils.round((amount * deliveryAmount) / 100, 2);
        }
        // Any other fee type, including the empty default, gives 0.
        return 0;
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
        // -1 signals that there are no ranges at all. Otherwise the last range's end is returned;
        // that end is exclusive, so a distance equal to it is out of range.
        if (feeMatrix.isEmpty()) return -1;
        return feeMatrix.get(feeMatrix.size() - 1).rangeEnd;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeliveryInfo{");
        sb.append("minAmount=").append(minAmount);
        sb.append(", feeType=").append(feeType);
        sb.append(", notifyEmail='").append(notifyEmail).append('\'');
        sb.append(", feeMatrix=").append(feeMatrix);
        sb.append('}');
        return sb.toString();
    }

    /**
     * One price band whose fee applies when the order amount falls in [priceStart, priceEnd). All
     * three values are rounded to two places on load.
     */
    public static class PriceRangeFee {
        private final double priceStart;
        private final double priceEnd;
        private final double fee;

        public PriceRangeFee(JSONObject jsonObject) throws JSONException {
            this.priceStart = AppUtils.round(jsonObject.getDouble("priceStart"), 2);
            this.priceEnd = AppUtils.round(jsonObject.getDouble("priceEnd"), 2);
            this.fee = AppUtils.round(jsonObject.getDouble("fee"), 2);
        }

        public boolean containsPrice(double price) {
            // With bands [0, 50) and [50, 100), an amount of exactly 50 falls in the second band.
            return price >= priceStart && price < priceEnd;
        }

        public double getFee() {
            return this.fee;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PriceRangeFee{");
            sb.append("priceStart=").append(priceStart);
            sb.append(", priceEnd=").append(priceEnd);
            sb.append(", fee=").append(fee);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * One distance range [rangeStart, rangeEnd) with its price bands, which are read from the
     * "feeArray" key.
     */
    public static class DeliveryRange {
        private final int    rangeStart;
        private final int    rangeEnd;
        private final ArrayList<PriceRangeFee> priceRangeFees = new ArrayList<>();

        public DeliveryRange(JSONObject jsonObject) throws JSONException {
            this.rangeStart = jsonObject.getInt("rangeStart");
            this.rangeEnd = jsonObject.getInt("rangeEnd");

            JSONArray priceRangeArray = jsonObject.getJSONArray("feeArray");
            for (int i = 0; i < priceRangeArray.length(); i++) {
                priceRangeFees.add(new PriceRangeFee(priceRangeArray.getJSONObject(i)));
            }
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        public boolean isInRange(int distance) {
            return distance >= rangeStart && distance < rangeEnd;
        }

        public double getFee(int distance, double amount) {
            // Repeats the range test so that a direct call with a distance outside this range
            // gives -1.
            if (!isInRange(distance)) {
                return -1;
            }

            for (int i = 0; i < priceRangeFees.size(); i++) {
                PriceRangeFee priceRangeFee = priceRangeFees.get(i);
                if (priceRangeFee.containsPrice(amount)) {
                    return priceRangeFee.getFee();
                }
            }
            // Amounts at or above every band's end land here too.
            return -1;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DeliveryRange{");
            sb.append("rangeStart=").append(rangeStart);
            sb.append(", rangeEnd=").append(rangeEnd);
            sb.append(", priceRangeFeeArray=").append(priceRangeFees);
            sb.append('}');
            return sb.toString();
        }
    }
}
