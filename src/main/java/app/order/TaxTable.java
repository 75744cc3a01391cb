/*
 * Holds tax rates from a JSON object's "taxRates" array, keyed by each entry's integer id, and
 * answers rate lookups by service id.
 */
package app.order;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxTable {

    private Map<Integer, TaxRate> taxRates = new HashMap<>();

    /**
     * "lastId" must be present as an int or a JSONException is thrown, though its value is not
     * kept. When an id repeats, the later entry replaces the earlier one.
     */
    public TaxTable(JSONObject json) throws JSONException {
        json.getInt("lastId");
        JSONArray rateJsonArray = json.getJSONArray("taxRates");
        for (int i = 0; i < rateJsonArray.length(); ++i) {
            JSONObject rateJson = rateJsonArray.getJSONObject(i);
            TaxRate rate = new TaxRate(rateJson);
            taxRates.put(rateJson.getInt("id"), rate);
        }
    }

    public Double getRate(int serviceId) {
        TaxRate rate = findRate(serviceId);
        // An unknown service id yields 0.0 rather than null.
        return rate == null ? 0.0 : rate.getRate();
    }

    public TaxRate findRate(int serviceId) {
        return taxRates.get(serviceId);
    }

    public boolean hasRates() {
        return taxRates.size() > 0;
    }

    public static class TaxRate {
        private final double rate;

        /**
         * "id" and "name" must be present along with "rate", or a JSONException is thrown; only
         * the rate is stored.
         */
        public TaxRate(JSONObject rateJson) throws JSONException {
            rateJson.getInt("id");
            rateJson.getString("name");
            rateJson.optString("description");
            rate = rateJson.getDouble("rate");
        }

        public double getRate() {
            return rate;
        }
    }
}
