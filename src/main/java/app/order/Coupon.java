/*
 * Carries a coupon code and its discount terms, where NaN in percentOff, amountOff or
 * discountAmount means the value was not given. A coupon is built from a code alone or from stored
 * JSON. validate asks the server about the code for an order amount, and applyValidation copies
 * the server's answer into the fields. markInvalid records a rejection together with its message.
 */
package app.order;

import java.io.IOException;

import okhttp3.Response;

import app.api.ApiClient;
import app.api.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon {
    /**
     * NaN, not zero, is the marker for an absent value; CartManager checks Double.isNaN before
     * using either discount.
     */
    private double percentOff = Double.NaN, amountOff = Double.NaN, discountAmount = Double.NaN;
    private String code, errorMessage;
    private boolean valid;

    public Coupon(String code) {
        this.code = code;
    }

    /**
     * Reads only the keys that are present. A non-numeric value throws JSONException, which is
     * printed, and every field after it keeps its default.
     */
    public Coupon(JSONObject couponJson) {
        try {
            if (couponJson.has("couponCode")) {
                code = couponJson.getString("couponCode");
            }

            if (couponJson.has("amountOff")) {
                amountOff = couponJson.getDouble("amountOff");
            }

            if (couponJson.has("percentOff")) {
                percentOff = couponJson.getDouble("percentOff");
            }

            if (couponJson.has("discountAmount")) {
                discountAmount = couponJson.getDouble("discountAmount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public double getAmountOff() {
        return amountOff;
    }

    public String getCode() {
        return code;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public double getPercentOff() {
        return percentOff;
    }

    public boolean isValid() {
        return valid;
    }

    public void setAmountOff(double amountOff) {
        this.amountOff = amountOff;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void markInvalid(String errorMessage) {
        setValid(false);
        setErrorMessage(errorMessage);
    }

    public void setPercentOff(double percentOff) {
        this.percentOff = percentOff;
    }

    /**
     * Only a reply with isCouponValid true changes state: it marks the coupon valid and replaces
     * both discounts, and absent ones become NaN. A false flag or a null reply leaves everything
     * untouched, including an earlier valid state; a missing isCouponValid key throws, and the
     * exception is printed.
     */
    public void applyValidation(JSONObject validationResponseJson) {
        try {
            if (validationResponseJson != null && validationResponseJson.getBoolean("isCouponValid")) {
                setValid(true);
                setPercentOff(validationResponseJson.optDouble("percentOff", Double.NaN));
                setAmountOff(validationResponseJson.optDouble("amountOff", Double.NaN));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback runs inside the OkHttp callback, with no hop to the main thread. A reply with
     * data goes to onSuccess; otherwise the error's message and code go to onError. Unparseable
     * JSON and network failures both report code "0".
     */
    public void validate(double amountTotal, final ResponseCallback<JSONObject> callback) {

        ApiClient.validateCoupon(code, amountTotal, new okhttp3.Callback() {

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                try {
                    JSONObject responseJson = new JSONObject(
                            response.body().string());
                    if (responseJson.has("data")) {

                        callback.onSuccess(responseJson.getJSONObject("data"));
                    } else {
                        JSONObject errorJson = responseJson.getJSONObject("error");
                        callback.onError(errorJson.getString("message"),
                                errorJson.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Some error occurred. Please try again later."
                            , "0");
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onError(e.getMessage(),"0");
            }
        });
    }

    @Override
    public String toString() {
        return "Coupon{" +
                ", percentOff=" + percentOff +
                ", couponCode='" + code + '\'' +
                ", amountOff=" + amountOff +
                ", discountAmount=" + discountAmount +
                ", isCouponValid=" + valid +
                ", errorMessage='" + errorMessage +
                '}';
    }
}
