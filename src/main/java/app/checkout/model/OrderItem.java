/*
 * Reads one item of a fetched order from JSON, with missing fields falling back to empty text,
 * zero or null. It also turns the item's selected options into display text grouped by category.
 */
package app.checkout.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of a placed order: {"itemObjectId","itemName","itemQty","itemPrice","itemOrderInst",
 * "optionCategories": [{"optionCategoryName","selectedKeys":[...]}...]}.
 */
public class OrderItem {
    private final String itemObjectId;
    private final String itemName;
    private final int quantity;
    private final double price;
    private final String orderInstructions;
    /**
     * The selected options by category, as sent with the order; null when the order has none.
     */
    public final JSONArray optionCategories;

    public OrderItem(JSONObject json) {
        // Unlike the other text fields, a missing id gives null, not an empty string.
        itemObjectId = json.optString("itemObjectId", null);
        itemName = json.optString("itemName");
        quantity = json.optInt("itemQty");
        price = json.optDouble("itemPrice", 0);
        orderInstructions = json.optString("itemOrderInst");
        optionCategories = json.optJSONArray("optionCategories");
    }

    public String getItemObjectId() {
        return itemObjectId;
    }

    public String getItemName() {
        return itemName;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public String getOrderInstructions() {
        return orderInstructions;
    }

    /**
     * One line per option category: "Name: key, key".
     */
    public String getCategoryName() {
        // E.g. categories Size with ["Large"] and Toppings with ["Olives","Ham"] give "Size:
        // Large\nToppings: Olives, Ham".
        StringBuilder sb = new StringBuilder();
        // The null check sits in the loop condition, so an item without options gives an empty
        // string.
        for (int i = 0; optionCategories != null && i < optionCategories.length(); i++) {
            JSONObject category = optionCategories.optJSONObject(i);
            JSONArray keys = category.optJSONArray("selectedKeys");
            if (sb.length() > 0) sb.append("\n");
            sb.append(category.optString("optionCategoryName")).append(": ");
            // A category without selectedKeys still prints "Name: ".
            for (int k = 0; keys != null && k < keys.length(); k++) {
                sb.append(k > 0 ? ", " : "").append(keys.optString(k));
            }
        }
        return sb.toString();
    }
}
