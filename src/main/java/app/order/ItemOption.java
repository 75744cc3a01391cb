/*
 * Holds one selectable option of an item: its name, unit price, out-of-stock flag and chosen
 * quantity, with observable fields for data binding. It is built from a single-key JSON object
 * whose key is the option name. setQuantity is the one path that keeps the stored quantity and
 * both observables in step. copy gives an independent instance carrying the same values. Equality
 * and hashing use the name alone.
 */
package app.order;

import app.api.AppUtils;
import app.callbacks.Labeled;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemOption implements Labeled {
    /**
     * Mirrors quantity > 0 after each setQuantity call.
     */
    public final androidx.databinding.ObservableBoolean enabledObservable = new androidx.databinding.ObservableBoolean();
    public final androidx.databinding.ObservableInt quantityObservable = new androidx.databinding.ObservableInt();
    private final int index;
    private int optionQty;
    private String optionName;
    private double optionPrice;
    private String optionCategory;
    private boolean oos = false;

    public ItemOption(int index) {
        this.index = index;
    }

    public ItemOption(int index, JSONObject option) throws JSONException {
        this.index = index;
        // Expects {"name": {"price": ..., "oos": ...}}; any other key count throws
        // IllegalArgumentException.
        if (option.length() != 1) {
            throw new IllegalArgumentException("length() must be 1. optionJson : " + option.toString());
        }

        String keyStr = option.keys().next();
        JSONObject optionDetails = option.getJSONObject(keyStr);

        this.optionName = keyStr;
        this.optionPrice = optionDetails.getDouble("price");
        this.optionQty = 0;

        // set oos
        if (optionDetails.has("oos")) {
            this.oos = optionDetails.getBoolean("oos");
            // Removes the flag from the caller's JSON object, so parsing that same object again
            // reads oos as false.
            optionDetails.remove("oos");

        } else {
            this.oos = false;
        }
    }

    @Override
    public String getLabel() {
        StringBuilder sb = new StringBuilder();
        // An unselected option gets the label "". Name " Bacon ", quantity 2 and price 1.5 give
        // "Bacon: 2 x $1.5"; quantity 1 drops the ": 1", and a zero price drops the price part.
        if (this.optionQty != 0) {
            sb.append(this.optionName.trim());
            //optionQty
            if (this.optionQty > 1) {
                sb.append(": ").append(this.optionQty);
            }
            //optionPrice
            if (this.optionPrice > 0) {
                sb.append(" x ").append("$").append(this.optionPrice);
            }
        }

        return sb.toString();
    }

    public ItemOption copy() {
        // The new observables start from this option's current values, so later changes on either
        // side do not reach the other.
        ItemOption copy = new ItemOption(index);
        copy.oos = oos;
        copy.optionQty = optionQty;
        copy.optionName = optionName;
        copy.optionPrice = optionPrice;
        copy.optionCategory = optionCategory;
        copy.enabledObservable.set(this.enabledObservable.get());
        copy.quantityObservable.set(this.quantityObservable.get());
        return copy;
    }

    public int getIndex() {
        return index;
    }

    public androidx.databinding.ObservableBoolean getEnabledObservable() {
        return enabledObservable;
    }

    public String getSummary() {
        String name = getName().trim();
        // Any nonzero price, negative included, gets the "+" suffix with the formatted amount.
        if (getPrice() != 0) {
            return name + " +" + AppUtils.formatCurrency(getPrice());
        } else {
            return name;
        }
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemOption option = (ItemOption) o;

        // Options with the same name are equal whatever their index, price, quantity or category;
        // a null name equals only another null name.
        return !(optionName != null ? !optionName.equals(option.optionName) : option.optionName != null);
    }

    public String getName() {
        return optionName;
    }

    public double getPrice() {
        return optionPrice;
    }

    public int getQuantity() {
        return optionQty;
    }

    @Override
    public int hashCode() {
        return optionName != null ? optionName.hashCode() : 0;
    }

    public androidx.databinding.ObservableInt getQuantityObservable() {
        return quantityObservable;
    }

    public boolean isSelected() {
        return getQuantity() > 0;
    }

    public void setCategory(String category) {
        this.optionCategory = category;
    }

    public void setName(String name) {
        this.optionName = name;
    }

    public void setPrice(double price) {
        this.optionPrice = price;
    }

    public void setQuantity(int quantity) {
        // Each update sets all three fields, so bound views, isSelected and getLabel agree.
        this.enabledObservable.set(quantity > 0);
        this.quantityObservable.set(quantity);
        this.optionQty = quantity;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ItemOption{");
        sb.append("optionQty=").append(optionQty);
        sb.append(", optionName='").append(optionName).append('\'');
        sb.append(", optionPrice=").append(optionPrice);
        sb.append(", optionCategory='").append(optionCategory).append('\'');
        sb.append(", oos=").append(oos);
        sb.append(", index=").append(index);
        sb.append('}');
        return sb.toString();
    }
}
