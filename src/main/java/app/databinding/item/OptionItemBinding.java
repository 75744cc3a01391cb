/*
 * Declares the public views and the four bindable variables of an option row. The views are fixed
 * at construction from the subclass's mapped view array, while the variable fields are written by
 * the abstract setters. The subclass reads these fields when binding and when forwarding clicks.
 */
package app.databinding.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.order.ItemOption;
import app.order.ItemOptionCategory;

public abstract class OptionItemBinding extends ViewDataBinding {

    public final TextView minusText;

    public final TextView plusText;

    public final CheckBox checkBox;

    public final LinearLayout optionLayout;

    public final RadioButton radioButton;

    /**
     * The local field count passed to the superclass sizes the observable slots, and the subclass
     * passes 2 for its group enabled and quantity observables.
     */
    protected OptionItemBinding(Object bindingComponent, View root, int localFieldCount, TextView minusText,
                                TextView plusText, CheckBox checkBox, LinearLayout optionLayout,
                                RadioButton radioButton) {
        super(bindingComponent, root, localFieldCount);
        this.minusText = minusText;
        this.plusText = plusText;
        this.checkBox = checkBox;
        this.optionLayout = optionLayout;
        this.radioButton = radioButton;
    }

    public abstract void setSelectHandler(ItemOptionCategory.OptionCountUpdater handler);

    public abstract void setOption(ItemOptionCategory option);

    public abstract void setGroup(ItemOption group);

    public abstract void setClickHandler(ItemOptionCategory.OptionCheckBinder handler);

    /**
     * These fields stay null until set. The subclass skips the click forwarding to a handler that
     * is null, and it treats a null option or group as false, null or 0 values.
     */
    protected ItemOptionCategory.OptionCountUpdater selectHandler;
    protected ItemOptionCategory option;
    protected ItemOption group;
    protected ItemOptionCategory.OptionCheckBinder clickHandler;

}
