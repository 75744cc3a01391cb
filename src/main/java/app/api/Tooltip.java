/*
 * Wraps a padded, white-on-dark text view in a popup that is built once in the constructor and
 * dropped down below an anchor view on demand.
 */
package app.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short text shown in a popup just below the view it explains.
 */
public class Tooltip {
    private final PopupWindow popup;

    public Tooltip(Context context, String text) {
        TextView textView = new TextView(context);
        // Eight density-independent pixels turned into pixels, e.g. 16 px at density 2.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xdd333333);
        textView.setText(text);
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The colour comes from the text view, so the popup's own background stays transparent.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * With dismissOnTouchOutside a touch anywhere outside the popup closes it.
     */
    public void show(View anchor, boolean dismissOnTouchOutside) {
        popup.setOutsideTouchable(dismissOnTouchOutside);
        // Focusable also lets the back key close the popup and keeps input from reaching the
        // window underneath.
        popup.setFocusable(dismissOnTouchOutside);
        popup.showAsDropDown(anchor);
    }
}
