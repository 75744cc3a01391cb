/*
 * Binds the header of an option category: the option's display name goes into headerText and its
 * required label into checkedText. The binding has a single variable and no observables, so it
 * only rebinds when setOption or invalidateAll runs. Bit 0x1 marks a new option and 0x2 marks a
 * full refresh.
 */
package app.databinding.item;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.order.ItemOptionCategory;

public class ItemOptionHeaderViewBindingImpl extends OptionHeaderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // dirty flags
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;

    public ItemOptionHeaderViewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three views are mapped: 0 is the root LinearLayout, 1 is checkedText and 2 is
        // headerText.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ItemOptionHeaderViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because no observable is registered by this binding.
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (CheckedTextView) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.headerText.setTag(null);
        this.checkedText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is ever registered, so no field change can request a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2, option, is accepted; every other id returns false.
        if (2 == variableId) {
            setOption((ItemOptionCategory) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setOption(ItemOptionCategory Option) {
        this.option = Option;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String optionHeaderText = null;
        String requiredLabelText = null;

        // 0x3 means a new option or a full refresh. A null option sets both texts to null, which
        // clears them.
        if ((dirtyFlags & 0x3L) != 0) {
            if (option != null) {
                // read option.displayName
                optionHeaderText = option.getDisplayName();
                // read option.requiredLabel
                requiredLabelText = option.getRequiredLabel();
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.headerText, optionHeaderText);
            TextViewBindingAdapter.setText(this.checkedText, requiredLabelText);
        }
    }

}
