/*
 * Maps layout resource ids and root view tags to the generated bindings for the option header and
 * option row layouts. getDataBinder looks the layout id up in a sparse table, checks the root
 * view's tag against the expected layout tag, and only then constructs the matching binding class.
 * Variable ids are turned back into names through BR_KEYS, and the base adapters mapper is
 * reported as a dependency so its bindings can be resolved as well.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import freshbytes.salvatoreitalianrestaurant.R;

import app.databinding.item.ItemOptionBindingImpl;
import app.databinding.item.ItemOptionHeaderViewBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
    private static final int LAYOUT_ITEMOPTIONHEADERVIEW = 1;

    private static final int LAYOUT_ITEMOPTIONVIEW = 2;

    /**
     * SparseIntArray.get returns 0 for a missing key, which is why the local ids start at 1: a
     * result of 0 means the layout is not handled by this mapper.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_option_header_view, LAYOUT_ITEMOPTIONHEADERVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_option_view, LAYOUT_ITEMOPTIONVIEW);
    }

    // Variable names by the ids the bindings notify: 1 selectHandler, 2 option, 3 group, 4 clickHandler.
    private static final String[] BR_KEYS = {"_all", "selectHandler", "option", "group", "clickHandler"};

    @Override
    public int getLayoutId(String tag) {
        // Tags take the form "layout/<name>_0"; any other tag, null included, yields 0, meaning no
        // known layout.
        if ("layout/item_option_header_view_0".equals(tag)) {
            return R.layout.item_option_header_view;
        }
        if ("layout/item_option_view_0".equals(tag)) {
            return R.layout.item_option_view;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The id doubles as the array index, so 0 gives "_all" and 2 gives "option", while -1 or 5
        // gives null instead of throwing.
        return localId >= 0 && localId < BR_KEYS.length ? BR_KEYS[localId] : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.item_option_view maps to 2; an id from another layout maps to 0
        // and the method falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // A missing tag throws a RuntimeException, while a tag that belongs to a different
            // layout throws an IllegalArgumentException naming the received tag.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ITEMOPTIONHEADERVIEW: {
                    if ("layout/item_option_header_view_0".equals(tag)) {
                        return new ItemOptionHeaderViewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_option_header_view is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMOPTIONVIEW: {
                    if ("layout/item_option_view_0".equals(tag)) {
                        return new ItemOptionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_option_view is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // For a null or empty array this returns null without a lookup; otherwise it only checks
        // that the first view carries a tag, and it returns null for both layouts.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
