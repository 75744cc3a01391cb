/*
 * Holds the text view for one selected option row of a cart item; when the caller asks for a
 * single line, long option text is cut to one line ending in an ellipsis.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import freshbytes.salvatoreitalianrestaurant.R;

class CartOptionViewHolder extends RecyclerView.ViewHolder {
    TextView optionText;
       public CartOptionViewHolder(View itemView, boolean showSingleLine) {
        super(itemView);
           optionText = (TextView) itemView.findViewById(R.id.selectedCartItemOption);

           if (showSingleLine) {
               optionText.setMaxLines(1);
               optionText.setEllipsize(TextUtils.TruncateAt.END);
           }
    }
}
