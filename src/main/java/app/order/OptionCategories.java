/*
 * Keeps an item's option categories in JSON order. From them it derives the selected options,
 * their total price, the first minimum-choice error and the JSON sent for the selection. parse
 * replaces the list, and copy builds a new list from each category's own copy.
 */
package app.order;

import java.util.ArrayList;

import app.callbacks.Labeled;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionCategories {
    private final ArrayList<ItemOptionCategory> categories = new ArrayList<>();

    public String getFirstMinChooseError() {
        for (ItemOptionCategory itemOptionCategory : categories) {
            // Categories are checked in list order, so the first category with an error wins.
            if (itemOptionCategory.minChooseError() != null) return itemOptionCategory.minChooseError();
        }
        return null;
    }

    public int getCount() {
        return categories.size();
    }

    public OptionCategories copy() {
        OptionCategories copy = new OptionCategories();

        for (int i = 0; i < categories.size(); i++) {
            copy.categories.add(categories.get(i).copy());
        }

        return copy;
    }

    public ItemOptionCategory getCategory(int categoryIndex) {
        return categories.get(categoryIndex);
    }

    public ItemOptionCategory findCategory(String categoryName) {
        // Only the search name is trimmed; stored category names are compared as they are, and a
        // null argument throws.
        categoryName = categoryName.trim();
        for (ItemOptionCategory category : categories) {
            if (category.getCategory().equals(categoryName)) return category;
        }
        return null;
    }

    public JSONArray toJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (ItemOptionCategory category : categories) {
            JSONArray keysJson = new JSONArray();
            for (ItemOption option : category.getOptions()) {
                if (option.isSelected()) {
                    // An option with quantity 2 appears twice, as in ["Bacon", "Bacon"];
                    // categories with nothing selected are left out.
                    for (int i = 0; i < option.getQuantity(); i++) {
                        keysJson.put(option.getName());
                    }
                }
            }
            if (keysJson.length() != 0) {
                JSONObject categoryJson = new JSONObject();
                categoryJson.put("optionCategoryName", category.getCategory());
                categoryJson.put("selectedKeys", keysJson);
                jsonArray.put(categoryJson);
            }
        }
        return jsonArray;
    }

    public ArrayList<Labeled> getSelectedOptions() {
        ArrayList<Labeled> selectedOptions = new ArrayList<>();
        for (ItemOptionCategory category : categories) {
            for (ItemOption option : category.getOptions()) {
                if (option.isSelected()) {
                    selectedOptions.add(option);
                }
            }
        }
        return selectedOptions;
    }

    public double getTotalPrice() {
        double itemOptionPrice = 0;
        for (ItemOptionCategory category : categories) {
            for (ItemOption option : category.getOptions()) {
                if (option.getQuantity() > 0) {
                    // For example, 2 × 1.50 plus 1 × 0.75 gives 3.75.
                    itemOptionPrice += option.getQuantity() * option.getPrice();
                }
            }
        }
        return itemOptionPrice;
    }

    public void appendTo(int indentSize, StringBuilder sb) {
        for (ItemOptionCategory itemOptionCategory : categories) {
            itemOptionCategory.describeTo(indentSize, sb);
        }
    }

    public void parse(JSONArray jsonArray) throws JSONException {
        // Clearing first makes a second parse replace the list rather than append to it; each
        // category receives its position in the array.
        categories.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            ItemOptionCategory category = new ItemOptionCategory(i, jsonArray.getJSONObject(i));
            categories.add(category);
        }
    }
}
