/*
 * Fee read from JSON, with "fee" defaulting to 0 and the type and description defaulting to empty,
 * whose charge is either a flat amount or a percentage of a subtotal.
 */
package app.order;

import app.api.AppUtils;

import org.json.JSONObject;

class Fee {
    private double amount;
    private String description;
    private String feeType;

    Fee(JSONObject json) {
        parse(json);
    }

    private void parse(JSONObject json) {
        this.amount = json.optDouble("fee", 0);
        this.feeType = json.optString("feeType", "");
        this.description = json.optString("desc", "");
    }

    String getDescription() {
        return description;
    }

    /**
     * Only feeType "percentage" scales by subTotal; any other type, including empty, is flat.
     * Example: fee 10 on subTotal 25 gives 2.5 before roundTwo.
     */
    double computeFee(double subTotal) {
        if (feeType.equals("percentage")) {
            return AppUtils.roundTwo(amount * subTotal / 100);
        } else {
            return AppUtils.roundTwo(amount);
        }
    }
}
