/*
 * Declares the public view references and the option variable of the header binding. The subclass
 * fills the views through this constructor and implements setOption to store the option and
 * schedule a rebind.
 */
package app.databinding.item;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.order.ItemOptionCategory;

public abstract class OptionHeaderBinding extends ViewDataBinding {

    public final TextView headerText;

    public final CheckedTextView checkedText;


    public abstract void setOption(ItemOptionCategory option);

    /**
     * This field is written by the subclass setter and read in its executeBindings; it stays null
     * until setOption is called.
     */
    protected ItemOptionCategory option;

    protected OptionHeaderBinding(Object bindingComponent, View root, int localFieldCount, TextView headerText,
                                  CheckedTextView checkedText) {
        super(bindingComponent, root, localFieldCount);
        this.headerText = headerText;
        this.checkedText = checkedText;
    }

}
