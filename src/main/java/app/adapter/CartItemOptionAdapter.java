package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.AppUtils;
import app.callbacks.Labeled;
import app.order.CartItem;

import com.wl.usrapp.ItemDetailActivity;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.List;

/**
 * Each row shows the label of one selected option. A tap opens item detail when a context was
 * given, otherwise it shows all labels in an alert.
 */
public class CartItemOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    List<Labeled> options;
    Context context;
    private CartItem cartItem;
    int position;

    public CartItemOptionAdapter(Context context, CartItem item,int position){
        // The option list is captured once at construction; later changes to the cart item's
        // selections appear only after a new adapter is built.
        options = item.getOptions().getSelectedOptions();
        this.position = position;
        this.context = context;
        this.cartItem = item;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Labeled item = options.get(position);
        CartOptionViewHolder vh = (CartOptionViewHolder) holder;
        vh.optionText.setText(item.getLabel());
    }

    @Override
    public void onClick(View v) {
        if (context!=null){
            Intent intent = new Intent(context,ItemDetailActivity.class);
            intent.putExtra("item_id",cartItem.getItem().getId());
            intent.putExtra("comingFrom","cart");
            // This is the cart position passed at construction, not a row index inside this list,
            // so the detail screen can tell which cart entry to edit.
            intent.putExtra("position",position);
            context.startActivity(intent);
        } else {
            StringBuilder details = new StringBuilder();
            for (Labeled option : options) {
                details.append(option.getLabel());
                details.append("\n");
            }
            AppUtils.createAlert(v.getContext(),"Selected item option details", details.toString(), "Ok").show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item_option_view, parent, false);

        view.setOnClickListener(this);

        // A null context gives holders built with true, which pairs with the alert branch in
        // onClick.
        return context == null ?
                new CartOptionViewHolder(view, true) :
                new CartOptionViewHolder(view, false);
    }

}
