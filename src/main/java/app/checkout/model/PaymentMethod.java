package app.checkout.model;

/**
 * How the current order is to be paid.
 */
public class PaymentMethod {
    public enum PaymentType { None, Card, GooglePay }

    /**
     * The type stays None until a way to pay is set.
     */
    private PaymentType type = PaymentType.None;

    public PaymentType getType() {
        return type;
    }

    public void setType(PaymentType type) {
        this.type = type;
    }
}
