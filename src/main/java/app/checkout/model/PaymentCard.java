package app.checkout.model;

import org.json.JSONObject;

/**
 * A saved card as the cards service answers it:
 * {"id","token","last4","brand","exp_month","exp_year","isDefault"}.
 */
public class PaymentCard {
    private final String token;
    private final String last4;
    private final String brand;
    /**
     * This is not final: Session.selectCard switches it so that only one card is default.
     */
    private boolean isDefault;

    public PaymentCard(JSONObject json) {
        token = json.optString("token");
        last4 = json.optString("last4");
        brand = json.optString("brand");
        isDefault = json.optBoolean("isDefault");
    }

    /**
     * The brand and last four digits, e.g. "Visa **** **** **** 4242".
     */
    public String getMaskedNumber() {
        // trim drops the leading space when the brand is empty.
        return (brand + " **** **** **** " + last4).trim();
    }

    public String getToken() {
        return token;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
