package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.databinding.DataBindingUtil;

import app.databinding.item.OptionHeaderBinding;
import app.databinding.item.OptionItemBinding;
import app.order.ItemOption;
import app.order.ItemOptionCategory;
import app.order.OptionCategories;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Groups are option categories and children are their options; each child view binds both the
 * category and the option.
 */
public class MenuExpandableAdapter extends BaseExpandableListAdapter {
    private final OptionCategories data;
    public LayoutInflater inflater;

    public MenuExpandableAdapter(Activity activity, OptionCategories data) {
        this.data = data;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getGroupCount() {
        return this.data.getCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.data.getCategory(groupPosition).getOptions().size();
    }

    @Override
    public ItemOptionCategory getGroup(int groupPosition) {
        return this.data.getCategory(groupPosition);
    }

    @Override
    public ItemOption getChild(int groupPosition, int childPosition) {
        return this.data.getCategory(groupPosition).getOptions().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are constant and hasStableIds is false, so the list view cannot track rows across
        // data changes and relies on positions.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a new binding on every call and ignores convertView; every group view is built
        // from scratch with the current data.
        OptionHeaderBinding optionHeaderBinding = DataBindingUtil.inflate(inflater, R.layout.item_option_header_view, parent, false);
        optionHeaderBinding.setOption(getGroup(groupPosition));
        return optionHeaderBinding.getRoot();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemOption item = getChild(groupPosition, childPosition);
        ItemOptionCategory category = getGroup(groupPosition);
        OptionItemBinding optionItemBinding = DataBindingUtil.inflate(inflater, R.layout.item_option_view, parent, false);
        optionItemBinding.setOption(category);
        optionItemBinding.setGroup(item);
        // Each child gets new binder and updater instances, so they hold no state across rows.
        optionItemBinding.setClickHandler(new ItemOptionCategory.OptionCheckBinder());
        optionItemBinding.setSelectHandler(new ItemOptionCategory.OptionCountUpdater());
        return optionItemBinding.getRoot();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as list items, so clicks go to the bound controls inside each
        // row.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);

    }
}
