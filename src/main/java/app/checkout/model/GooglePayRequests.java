/*
 * Builds the JSON handed to Google Pay. One request is a readiness check that names the accepted
 * card methods. The other is a payment request that adds Stripe tokenization, the cart total and
 * the merchant name. Both start from the same version header and share one card-method
 * description, so the accepted networks and auth methods are identical in the check and the
 * payment.
 */
package app.checkout.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import app.order.CartManager;
import app.order.RestaurantStore;
import app.theme.AppConfig;

/**
 * Google Pay API (version 2) request JSON for card payments tokenized by the Stripe gateway.
 * Each builder answers null when the JSON cannot be built.
 */
public class GooglePayRequests {

    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * With tokenization, the card method also tells Google Pay to have Stripe turn the card into a
     * token, using the publishable key read from AppConfig when the request is built.
     */
    private static JSONObject cardPaymentMethod(boolean withTokenization) throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA"));
        JSONObject method = new JSONObject().put("type", "CARD").put("parameters", parameters);
        if (withTokenization) {
            JSONObject gateway = new JSONObject()
                    .put("gateway", "stripe")
                    .put("stripe:version", "2018-10-31")
                    .put("stripe:publishableKey", AppConfig.stripePublishableKey);
            method.put("tokenizationSpecification", new JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters", gateway));
        }
        return method;
    }

    /**
     * The readiness check: the card methods this app accepts.
     */
    public static JSONObject buildBasicPaymentRequest() {
        try {
            return baseRequest().put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(false)));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The payment request for the cart's total in US dollars, paid to the restaurant.
     */
    public static JSONObject buildTokenizedPaymentRequest() {
        try {
            JSONObject transactionInfo = new JSONObject()
                    .put("totalPrice", String.format(Locale.US, "%.2f", CartManager.getInstance().getTotal()))
                    .put("totalPriceStatus", "FINAL")
                    .put("currencyCode", "USD");
            return baseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(true)))
                    .put("transactionInfo", transactionInfo)
                    .put("merchantInfo", new JSONObject().put("merchantName", RestaurantStore.getName()));
        } catch (JSONException e) {
            return null;
        }
    }
}
