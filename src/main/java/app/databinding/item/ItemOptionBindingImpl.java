/*
 * Binds one option row: depending on the category, it shows either a radio button or a checkbox,
 * labelled with the group's summary and checked from its enabled flag, plus a minus/quantity/plus
 * row when option quantities are allowed. Setters store a variable, set its bit in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock and updates
 * only the views whose inputs changed. The group's enabled and quantity observables are watched as
 * local fields 0 and 1, so their changes come back through onFieldChange. Clicks on the four
 * controls reach onItemClicked through ItemClickListener.
 */
package app.databinding.item;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.click.ItemClickListener;
import app.order.ItemOption;
import app.order.ItemOptionCategory;
import app.theme.AppTheme;

/**
 * Dirty bits are 0x1 for the group enabled value, 0x2 for the group quantity value, 0x4
 * selectHandler, 0x8 option, 0x10 group, 0x20 clickHandler and 0x40 for a full refresh. Because
 * mDirtyFlags starts at -1, every bit is set until the constructor calls invalidateAll.
 */
public class ItemOptionBindingImpl extends OptionItemBinding implements ItemClickListener.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // dirty flags
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout mboundView0;
    /**
     * The quantity view is held only here, because the base class exposes the other five views but
     * not this one.
     */
    private final TextView quantityText;
    // listeners
    private final View.OnClickListener plusClickListener;
    private final View.OnClickListener checkBoxClickListener;
    private final View.OnClickListener minusClickListener;
    private final View.OnClickListener radioClickListener;

    public ItemOptionBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven views are mapped: 0 root, 1 radioButton, 2 checkBox, 3 optionLayout, 4 minusText,
        // 5 quantityText, 6 plusText.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ItemOptionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 2 reserves the two observable slots that executeBindings
        // registers: 0 for group enabled and 1 for group quantity.
        super(bindingComponent, root, 2
                , (TextView) bindings[4]
                , (TextView) bindings[6]
                , (CheckBox) bindings[2]
                , (LinearLayout) bindings[3]
                , (RadioButton) bindings[1]
        );
        // The views were found by their tags during mapBindings; now that references are held,
        // those tags are cleared.
        this.minusText.setTag(null);
        this.plusText.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.quantityText = (TextView) bindings[5];
        this.quantityText.setTag(null);
        this.checkBox.setTag(null);
        this.optionLayout.setTag(null);
        this.radioButton.setTag(null);

        // setRootTag stores this binding on the root view so that it can be looked up from that
        // view later.
        setRootTag(root);
        // listeners
        plusClickListener = new ItemClickListener(this, 4);
        // Source ids passed to onItemClicked: 1 radio, 2 checkbox, 3 minus, and 4 plus (set
        // just above).
        checkBoxClickListener = new ItemClickListener(this, 2);
        minusClickListener = new ItemClickListener(this, 3);
        radioClickListener = new ItemClickListener(this, 1);
        // This replaces the initial -1 with 0x40, and every mask in executeBindings includes 0x40,
        // so the first pass sets every view.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This stays true from any setter or observable change until executeBindings clears
            // the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The ids match the updateRegistration calls in executeBindings; any other local id is
        // ignored and returns false, so no rebind happens.
        switch (localFieldId) {
            case 0 :
                return onChangeGroupEnabled((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeGroupQuantity((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGroupEnabled(ObservableBoolean GroupEnabled, int fieldId) {
        switch (fieldId) {
            // Only field id 0, a change to the whole value, marks bit 0x1 and returns true to
            // request a rebind; other field ids return false.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeGroupQuantity(ObservableInt GroupQuantity, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    // Same as the enabled handler, but it marks bit 0x2, which drives the quantity
                    // text.
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 1 to 4 match the names in AppDataBinderMapper's BR_KEYS. A value of the wrong type
        // fails on the cast, and an unknown id returns false without changing anything.
        if (1 == variableId) {
            setSelectHandler((ItemOptionCategory.OptionCountUpdater) variable);
        }
        else if (2 == variableId) {
            setOption((ItemOptionCategory) variable);
        }
        else if (3 == variableId) {
            setGroup((ItemOption) variable);
        }
        else if (4 == variableId) {
            setClickHandler((ItemOptionCategory.OptionCheckBinder) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Each of the four setters follows the same pattern: store the field, set its own bit, notify
     * listeners with the matching variable id, and then schedule executeBindings through
     * requestRebind.
     */
    @Override
    public void setSelectHandler(ItemOptionCategory.OptionCountUpdater SelectHandler) {
        this.selectHandler = SelectHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setOption(ItemOptionCategory Option) {
        this.option = Option;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setGroup(ItemOption Group) {
        this.group = Group;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setClickHandler(ItemOptionCategory.OptionCheckBinder ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized(this) {
            // This assigns rather than ORs, which loses nothing because every mask below includes
            // 0x40.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and reset in one locked step, so a setter that runs during
            // binding sets a fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final ItemOptionCategory Option = option;
        final ItemOption Group = group;
        int optionTextButtonColor = 0;
        boolean OptionHasSingleChoice = false;
        int OptionShowExtraInput = 0;
        int OptionShowSingleChoice = 0;
        int OptionShowMulChoice = 0;
        boolean GroupEnabled = false;
        ObservableBoolean GroupEnabledObservable = null;
        String GroupSummary = null;
        boolean OptionAllowOpQty = false;
        ObservableInt GroupQuantityObservable = null;
        int GroupQuantity = 0;
        String integerToString = null;

        // The accent colour is read only on a full refresh; a later change to AppTheme.accentColor
        // shows up only after invalidateAll.
        if ((dirtyFlags & 0x40L) != 0) {
            // read AppTheme.accentColor
            optionTextButtonColor = AppTheme.accentColor;
        }
        // 0x48 is option or full refresh. With a null option both flags stay false, so the
        // checkbox is VISIBLE, the radio button is GONE and the quantity row is GONE.
        if ((dirtyFlags & 0x48L) != 0) {
            if (Option != null) {
                // read option.singleChoice
                OptionHasSingleChoice = Option.isSingleChoice();
                // read option.allowOptionQty
                OptionAllowOpQty = Option.isAllowOptionQty();
            }
            if(OptionHasSingleChoice) {
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
            }
            if(OptionAllowOpQty) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
            // read option.allowOptionQty ? VISIBLE : GONE
            OptionShowExtraInput = ((OptionAllowOpQty) ? (View.VISIBLE) : (View.GONE));
            // read option.singleChoice ? VISIBLE : GONE
            OptionShowSingleChoice = ((OptionHasSingleChoice) ? (View.VISIBLE) : (View.GONE));
            // read !option.singleChoice ? VISIBLE : GONE
            OptionShowMulChoice = ((OptionHasSingleChoice) ? (View.GONE) : (View.VISIBLE));
        }
        // 0x53 covers the group, its two observables and full refresh; the inner checks then
        // narrow this to the values that actually changed.
        if ((dirtyFlags & 0x53L) != 0) {
            if ((dirtyFlags & 0x50L) != 0) {
                if (Group != null) {
                    // read group.summary
                    GroupSummary = Group.getSummary();
                }
            }
            if ((dirtyFlags & 0x51L) != 0) {
                if (Group != null) {
                    // read group.enabled
                    GroupEnabledObservable = Group.getEnabledObservable();
                }
                // updateRegistration moves slot 0 to the current group's observable, or clears it
                // when that observable is null, so a replaced group no longer triggers rebinds
                // here.
                updateRegistration(0, GroupEnabledObservable);
                if (GroupEnabledObservable != null) {
                    GroupEnabled = GroupEnabledObservable.get();
                }
            }
            if ((dirtyFlags & 0x52L) != 0) {
                if (Group != null) {
                    // read group.quantity
                    GroupQuantityObservable = Group.getQuantityObservable();
                }
                updateRegistration(1, GroupQuantityObservable);
                if (GroupQuantityObservable != null) {
                    GroupQuantity = GroupQuantityObservable.get();
                }
                // With a null group or observable, the quantity stays 0 and the text shows "0".
                integerToString = String.valueOf(GroupQuantity);
            }
        }
        // Listeners and tint are set only on a full refresh. setButtonTintList exists only from
        // API 21, so older devices keep the default tint.
        if ((dirtyFlags & 0x40L) != 0) {
            this.minusText.setOnClickListener(minusClickListener);
            this.plusText.setOnClickListener(plusClickListener);
            this.checkBox.setOnClickListener(checkBoxClickListener);
            this.radioButton.setOnClickListener(radioClickListener);
            if (getBuildSdkInt() >= 21) {
                this.checkBox.setButtonTintList(Converters.convertColorToColorStateList(optionTextButtonColor));
                this.radioButton.setButtonTintList(Converters.convertColorToColorStateList(optionTextButtonColor));
            }
        }
        if ((dirtyFlags & 0x52L) != 0) {
            TextViewBindingAdapter.setText(this.quantityText, integerToString);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            // Both buttons get the same checked state; the option-dependent visibility decides
            // which one is seen.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, GroupEnabled);
            CompoundButtonBindingAdapter.setChecked(this.radioButton, GroupEnabled);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            TextViewBindingAdapter.setText(this.checkBox, GroupSummary);
            TextViewBindingAdapter.setText(this.radioButton, GroupSummary);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // For example, a single-choice option without quantities gives a GONE checkbox, a
            // VISIBLE radio button and a GONE quantity row.
            this.checkBox.setVisibility(OptionShowMulChoice);
            this.optionLayout.setVisibility(OptionShowExtraInput);
            this.radioButton.setVisibility(OptionShowSingleChoice);
        }
    }


    /**
     * Radio and checkbox clicks go to clickHandler with true and false. Minus and plus clicks
     * go to selectHandler with false and true. A null handler makes the click do nothing.
     */
    @Override
    public final void onItemClicked(int sourceIndex, View view) {
        // sourceIndex is the id given to each ItemClickListener in the constructor. Only the click
        // handler receives the clicked view; the select handler receives option and group alone.
        switch(sourceIndex) {
            case 1: {
                // localize variables for thread safety
                // option
                final ItemOptionCategory Option = option;
                // clickHandler
                final ItemOptionCategory.OptionCheckBinder ClickHandler = clickHandler;
                // clickHandler != null
                final boolean ClickHandlerJavaLangObjectNull = (clickHandler) != (null);
                // group
                final ItemOption Group = group;

                boolean clickHandlerJavaLangObjectNull = false;

                clickHandlerJavaLangObjectNull = (ClickHandlerJavaLangObjectNull);
                if (clickHandlerJavaLangObjectNull) {
                    ClickHandler.apply(view, Option, Group, true);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // selectHandler
                final ItemOptionCategory.OptionCountUpdater SelectHandler = selectHandler;
                // option
                final ItemOptionCategory Option = option;
                // selectHandler != null
                final boolean SelectHandlerJavaLangObjectNull = (selectHandler) != (null);
                // group
                final ItemOption Group = group;

                boolean selectHandlerJavaLangObjectNull = false;

                selectHandlerJavaLangObjectNull = (SelectHandlerJavaLangObjectNull);
                if (selectHandlerJavaLangObjectNull) {
                    SelectHandler.apply(Option, Group, false);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // option
                final ItemOptionCategory Option = option;
                // clickHandler
                final ItemOptionCategory.OptionCheckBinder ClickHandler = clickHandler;
                // clickHandler != null
                final boolean ClickHandlerJavaLangObjectNull = (clickHandler) != (null);
                // group
                final ItemOption Group = group;

                boolean clickHandlerJavaLangObjectNull = false;

                clickHandlerJavaLangObjectNull = (ClickHandlerJavaLangObjectNull);
                if (clickHandlerJavaLangObjectNull) {
                    ClickHandler.apply(view, Option, Group, false);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // selectHandler
                final ItemOptionCategory.OptionCountUpdater SelectHandler = selectHandler;
                // option
                final ItemOptionCategory Option = option;
                // selectHandler != null
                final boolean SelectHandlerJavaLangObjectNull = (selectHandler) != (null);
                // group
                final ItemOption Group = group;

                boolean selectHandlerJavaLangObjectNull = false;

                selectHandlerJavaLangObjectNull = (SelectHandlerJavaLangObjectNull);
                if (selectHandlerJavaLangObjectNull) {
                    SelectHandler.apply(Option, Group, true);
                }
                break;
            }
        }
    }
}
