/*
 * Holds one cart line: a menu item, its own option selections, a quantity and chef instructions.
 * It prices the line as the item price plus the selected option total, times the quantity.
 * validateOptions replays a saved order's option choices onto this line's options, so a reorder
 * can be checked against the current menu.
 */
package app.order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CartItem {
    private final ItemDetail item;
    private final OptionCategories options;
    private String instructionsForChef;
    private boolean editMode;
    private int qty;

    public CartItem(ItemDetail item, OptionCategories options, int qty, String instructions) {
        this.item = item;
        // Stored as options.copy(), so the line does not hold the passed-in categories object
        // directly.
        this.options = options.copy();
        this.qty = qty;
        setInstructionsForChef(instructions);
    }

    public CartItem copy() {
        // copy() goes through the constructor, which copies the options again; editMode is not a
        // constructor argument, so it is carried over separately.
        CartItem cartItem = new CartItem(item, options, qty, instructionsForChef);
        cartItem.editMode = editMode;
        return cartItem;
    }

    public String getInstructionsForChef() {
        return instructionsForChef;
    }

    public ItemDetail getItem() {
        return item;
    }

    public OptionCategories getOptions() {
        return options;
    }

    /**
     * Example: an item at 8.00 with options totalling 1.50 gives a unit price of 9.50; with qty 2,
     * getTotalPrice is 19.00.
     */
    public double getUnitPrice() {
        return item.getPrice() + options.getTotalPrice();
    }

    public int getQuantity() {
        return qty;
    }

    public double getTotalPrice() {
        return getUnitPrice() * qty;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Each entry needs optionCategoryName and selectedKeys, or JSONException is thrown. Keys are
     * cut at the first '-' and trimmed, so "abc - x" selects "abc". Returns FALSE at the first
     * category that is not found, or when countSelected after selectOptions differs from the
     * number of keys. Categories handled before a failure keep their selections. An empty array
     * returns TRUE.
     */
    public Boolean validateOptions(JSONArray optionCategories) throws JSONException {
        for (int index = 0; index < optionCategories.length(); index++) {
            String optionCategoryName = optionCategories.getJSONObject(index).getString("optionCategoryName");
            ItemOptionCategory category = options.findCategory(optionCategoryName);
            if (category == null) {
                return Boolean.FALSE;
            } else {
                JSONArray selectedKeys = optionCategories.getJSONObject(index).getJSONArray("selectedKeys");
                ArrayList<String> selectedKeysString = new ArrayList<>();
                for (int i = 0; i < selectedKeys.length(); i++) {
                    selectedKeysString.add(selectedKeys.get(i).toString().split("-")[0].trim());
                }
                category.selectOptions(selectedKeysString);
                if (category.countSelected() != selectedKeysString.size()) {
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setInstructionsForChef(String instructionsForChef) {
        this.instructionsForChef = instructionsForChef;
    }

    public void setQuantity(int qty) {
        this.qty = qty;
    }

    @Override
    public String toString() {
        return "CartItem{" +
                ", instructionsForChef='" + instructionsForChef + '\'' +
                ", qty=" + qty +
                ", editMode=" + editMode +
                '}';
    }
}
