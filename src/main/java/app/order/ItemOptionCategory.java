/*
 * Holds one option group of a menu item: its choose limits and its list of ItemOption, built from
 * JSON either as an "options" array or as name-to-price keys on the group object itself. Selection
 * state lives only in each option's quantity. countSelected sums those quantities, and
 * canSelectMore, incrementOption, toggleOption and minChooseError check that sum against maxChoose
 * and minChoose, where 0 means no limit. The text helpers build a display label and an indented
 * plain-text listing. The two nested classes turn checkbox events into increment, decrement or
 * single-choice selection, using each option's index as its position in the list.
 */
package app.order;

import android.view.View;
import android.widget.CheckBox;

import app.api.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemOptionCategory implements Cloneable {
    private String category;
    private boolean required;
    private int minChoose;
    private int maxChoose;
    private ArrayList<ItemOption> options = new ArrayList<>();
    private boolean allowOptionQty;

    public ItemOptionCategory() {}

    /**
     * A key that is absent leaves its field at the default (null, false or 0). optInt gives 0 when
     * the value cannot be read as a number, which the limit checks then treat as "no limit".
     */
    public ItemOptionCategory(int i, JSONObject group) throws JSONException {
        if(group.has("category"))          this.category = group.getString("category");
        if(group.has("required"))          this.required = group.getBoolean("required");
        if(group.has("minChoose"))         this.minChoose = group.optInt("minChoose");
        if(group.has("maxChoose"))         this.maxChoose = group.optInt("maxChoose");
        if(group.has("allowOptionQty"))    this.allowOptionQty = group.getBoolean("allowOptionQty");

        options.clear();
        if(group.has("options")) {
            parseOptionArray(group.getJSONArray("options"));
        }else{
            // With no "options" array, every other key of the group is taken as an option name
            // with its price. This must run after category is set, because each option copies it.
            parseOptionsFromObject(group);
        }
    }

    private ItemOption findOption(String optionName) {
        if(optionName == null)
            throw new IllegalArgumentException("optionName must not be null");
        int i = indexOfOption(optionName);
        return i == -1? null: options.get(i);
    }

    /**
     * Trims both names and compares them ignoring case, returning the first match or -1. For
     * example " Extra Cheese" matches "extra cheese ". A null name throws rather than returning
     * -1.
     */
    private int indexOfOption(String optionName) {
        if(optionName == null)
            throw new IllegalArgumentException("optionName must not be null");
        optionName = optionName.trim();
        for(int i = 0; i<options.size(); i++) {
            if(options.get(i).getName().trim().equalsIgnoreCase(optionName)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks every name first, so an unknown name returns its message before any quantity changes.
     * A repeated name is incremented twice. Increments beyond maxChoose are dropped silently by
     * incrementOption, and the method still returns null.
     */
    public String selectOptions(ArrayList<String> optionNames) {
        String err = validateOptions(optionNames);
        if(err != null) return err;
        for(String name: optionNames) {
            int i = indexOfOption(name);
            if(i != -1) incrementOption(i);
        }
        return null;
    }

    /**
     * Each option's index is the list size at the time it is added, so the index equals its
     * position. getDouble throws JSONException on a value that is not numeric, which ends parsing
     * part way through.
     */
    public void parseOptionsFromObject(JSONObject categoryObject) throws JSONException
    {
        Iterator<String> keys = categoryObject.keys();
        while(keys.hasNext()){
            String key = keys.next();
            if(key.equals("category") || key.equals("required") || key.equals("minChoose")
                    || key.equals("maxChoose") || key.equals("allowOptionQty")) continue;
            double v = categoryObject.getDouble(key);
            int i = options.size();
            ItemOption io = new ItemOption(i);
            io.setName(key);
            io.setPrice(v);
            io.setCategory(category);
            io.setQuantity(0);
            options.add(io);
        }
    }

    /**
     * The array position becomes the option's index. Any exception is printed and stops the loop,
     * leaving the options parsed so far in place.
     */
    public void parseOptionArray(JSONArray array)
    {
        try {
            for(int i = 0; i<array.length(); i++) {
                options.add(new ItemOption(i, array.getJSONObject(i)));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the chosen option quantity 1 and sets all others to 0. An index outside the list
     * clears every option.
     */
    public void selectOnly(int index) {
        for(int i = 0;i<options.size(); i++) {
            options.get(i).setQuantity(i == index?1:0);
        }
    }

    /**
     * A selected option drops straight to 0 whatever its quantity was. An unselected one becomes 1
     * only while canSelectMore allows it.
     */
    public void toggleOption(int index) {
        if(options.get(index).getQuantity() > 0) {
            options.get(index).setQuantity(0);
        }else if(canSelectMore()){
            options.get(index).setQuantity(1);
        }
    }

    /**
     * Returns a message for the first name not found, or null when all names are found or the list
     * is empty.
     */
    public String validateOptions(ArrayList<String> optionNames) {
        for(String name: optionNames) {
            if(findOption(name) == null)
                return "Option '"+ name + "' doesn't exist under '"+category+"'";
        }

        return null;
    }

    /**
     * maxChoose 0 means unlimited. With maxChoose 2 and two units already selected, the result is
     * false.
     */
    public boolean canSelectMore() {
        return countSelected() < this.maxChoose || this.maxChoose == 0;
    }

    /**
     * With minChoose 2 and one unit selected, this returns "<category> must choose 2 options". It
     * returns null when there is no minimum or the minimum is met.
     */
    public String minChooseError() {
        int count = countSelected();
        if(minChoose == 0 || count >= minChoose) return null;
        return category + " must choose "+
                this.minChoose + (this.minChoose >1? " options" : " option");
    }

    /**
     * The new category gets its own list holding each option's copy(), so adding to or removing
     * from either list leaves the other unchanged.
     */
    public ItemOptionCategory copy() {
        ItemOptionCategory cat = new ItemOptionCategory();
        cat.category = this.category;
        cat.required = this.required;
        cat.minChoose = this.minChoose;
        cat.maxChoose = this.maxChoose;
        cat.allowOptionQty = this.allowOptionQty;
        for(ItemOption opt: options) {
            cat.options.add(opt.copy());
        }
        return cat;
    }

    /**
     * Lowers the quantity by one and keeps it from going below 0.
     */
    public void decrementOption(int index) {
        if(options.get(index).getQuantity() > 0)
            options.get(index).setQuantity(options.get(index).getQuantity() - 1);
        else options.get(index).setQuantity(0);
    }

    /**
     * Equality and hashCode depend only on the category name, so two groups with the same name but
     * different options count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ItemOptionCategory.class != o.getClass()) return false;
        ItemOptionCategory that = (ItemOptionCategory) o;
        return category != null? category.equals(that.category): that.category == null;
    }

    /**
     * category must be non-null here, since it is trimmed.
     */
    public String getDisplayName() { return getCategory().trim() + getChooseRangeText(); }
    public String getCategory() { return category; }

    @Override
    public int hashCode() {
        return category != null?category.hashCode():0;
    }

    public ArrayList<ItemOption> getOptions() { return options; }
    /**
     * For required groups: min 1 and max 3 gives " (Choose up to 3)", min 2 and max 4 gives "
     * (Choose min 2, max 4)", min 3 and max 3 gives " (Choose 3)". Min 1 and max 1, or min 0, give
     * "". For optional groups, max 2 gives " (Choose up to 2 )" unless both limits are 0.
     */
    public String getChooseRangeText() {
        String text = "";
        if(isRequired()) {
            if(minChoose == 1 && maxChoose == 1)
                text = "";
            else if(minChoose == 1)
                text = " (Choose up to "+ maxChoose+")";
            else if(minChoose > 1 && minChoose != maxChoose)
                text = " (Choose min " + minChoose + ", max "+ maxChoose+")";
            else if(minChoose > 1 && minChoose == maxChoose)
                text = " (Choose "+ maxChoose+")";
        }else {
            if(minChoose == 0 && maxChoose == 0)
                text = "";
            else
                text = " (Choose up to "+ maxChoose+" )";
        }
        return text;
    }

    public String getRequiredLabel() { return isRequired()? "Required": "Optional"; }
    /**
     * Only options whose enabled observable is true are counted, and their quantities are added,
     * so one option with quantity 3 counts as 3.
     */
    public int countSelected() {
        int count = 0;
        for(ItemOption opt: options) {
            if(opt.getEnabledObservable().get())
            count += opt.getQuantity();
        }
        return count;
    }

    @Override
    public String toString() {
        return "ItemOptionCategory{" +
                "categoryName='" + category + '\'' +
                ", isRequired=" + required +
                ", minChoose=" + minChoose +
                ", maxChoose=" + maxChoose +
                ", itemOptions=" + options +
                '}';
    }

    public boolean isSingleChoice() { return minChoose == 1 && maxChoose == 1; }
    /**
     * Adds one unit at a time and does nothing once the group is full.
     */
    public void incrementOption(int i) {
        if(canSelectMore())
            options.get(i).setQuantity(options.get(i).getQuantity() + 1);
    }

    public boolean isAllowOptionQty() { return allowOptionQty; }
    public boolean isRequired() { return required; }

    /**
     * Single-choice groups use a " ( ) " marker and all others use " [ ] ". Options are indented
     * two spaces deeper than the category line.
     */
    public void describeTo(int indent, StringBuilder builder) {
        AppUtils.appendSpaces(indent, builder);
        builder.append(category);
        builder.append(System.lineSeparator());
        for(ItemOption o: options) {
            AppUtils.appendSpaces(indent+2, builder);
            builder.append((minChoose == 1 && maxChoose == 1)?" ( ) ":" [ ] ");
            builder.append(o.getName());
            builder.append(" (");
            builder.append(String.valueOf(o.getPrice()));
            builder.append(")");
            builder.append(System.lineSeparator());
        }
    }

    /**
     * Relies on option.getIndex() matching the option's position in the group's list.
     */
    public static class OptionCountUpdater
    {
        public void apply(ItemOptionCategory group, ItemOption option, boolean checked)
        {
            int i = option.getIndex();
            if(checked)
                group.incrementOption(i);
            else
                group.decrementOption(i);

        }
    }

    public static class OptionCheckBinder
    {
        /**
         * A checked event makes this option the only selection. Otherwise the box is unchecked if
         * it shows checked while the group is full, the option is toggled, and the view is redrawn
         * and laid out again so it shows the new state.
         */
        public void apply(View view, ItemOptionCategory group, ItemOption option, boolean isChecked)
        {
            int optionIndex = option.getIndex();
            if(isChecked)
                group.selectOnly(optionIndex);
            else {
                CheckBox cb = (CheckBox)view;
                if(cb.isChecked() && !group.canSelectMore())
                    cb.setChecked(false);
                group.toggleOption(optionIndex);
                view.invalidate();
                view.requestLayout();
            }
        }
    }
}
