package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AppUtils;
import app.order.CartItem;
import app.order.CartManager;
import app.theme.AppTheme;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wl.usrapp.CartActivity;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

/**
 * Reads the cart manager's own item list, not a copy, so removals made through the manager show up
 * here once notifyDataSetChanged runs.
 */
public class CartAdapter extends BaseAdapter {
    private class CartViewHolder {
        LinearLayout deleteOrder;
        ImageView itemImage;
        TextView orderQty;
        TextView itemName;
        TextView chefInstruction;
        TextView itemPrice;
        RecyclerView optionsView;
    }
    public interface OnCartItemClickListener {
        void onItemClick(CartItem item, int position);
    }

    private Context context;
    private ArrayList<CartItem> items;
    private LayoutInflater inflater = null;
    private final OnCartItemClickListener listener;

    public CartAdapter(Context context, OnCartItemClickListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items= CartManager.getInstance().items;
        this.listener = listener;
    }

    @Override
    public CartItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final CartItem cartItem = items.get(position);
        CartViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.inflated_view_cartorder, parent, false);
            holder = new CartViewHolder();
            holder.itemImage = (ImageView) view.findViewById(R.id.itemImage);
            holder.orderQty = (TextView) view.findViewById(R.id.order_qty);
            holder.itemName = (TextView) view.findViewById(R.id.itemNameText);
            holder.chefInstruction = (TextView) view.findViewById(R.id.itemChefInstruction);
            holder.itemPrice = (TextView) view.findViewById(R.id.itemNamePrice);
            holder.itemPrice.setTextColor(AppTheme.accentColor);
            holder.deleteOrder = (LinearLayout) view.findViewById(R.id.deleteOrder);
            holder.optionsView = (RecyclerView) view.findViewById(R.id.selected_option_category_view);
            view.setTag(holder);
        }
        else {
            holder = (CartViewHolder)view.getTag();
        }

        String itemImageUrl = cartItem.getItem().getImageUrl();
        // Throws if getImageUrl returns null; only the empty string counts as "no image".
        if (!itemImageUrl.isEmpty()) {
            // Shown again, since a recycled row may have hidden it.
            holder.itemImage.setVisibility(View.VISIBLE);
            final DrawableTypeRequest<String> stringGlideRequest =
                    Glide.with(context).load(cartItem
                            .getItem().getImageUrl());

            stringGlideRequest.centerCrop();
            stringGlideRequest.crossFade();
            final CartViewHolder capturedHolder = holder;
            // A failed load hides the image view; returning false still lets Glide apply its own
            // error handling to the target.
            stringGlideRequest.listener(new RequestListener<String, GlideDrawable>() {

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    capturedHolder.itemImage.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            });
            stringGlideRequest.into(holder.itemImage);
        } else {
            holder.itemImage.setVisibility(View.GONE);
        }


        holder.orderQty.setText(String.valueOf(cartItem.getQuantity()));
        holder.itemName.setText(cartItem.getItem().getName());
        holder.itemPrice.setText(AppUtils.formatCurrency(cartItem.getTotalPrice()));

        // Each bind makes a new option adapter and layout manager, because the holder's
        // RecyclerView may be reused for another cart item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        CartItemOptionAdapter adapter = new CartItemOptionAdapter(context,cartItem,position);

        holder.optionsView.setLayoutManager(layoutManager);
        holder.optionsView.setAdapter(adapter);

        String instructions = cartItem.getInstructionsForChef();
        // The label is cleared when there are no instructions, so a recycled row never shows the
        // previous item's text.
        holder.chefInstruction.setText(!instructions.isEmpty() ? context.getString(R.string.chef_ins_lbl,cartItem.getInstructionsForChef()) : "") ;
        holder.deleteOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Removes by object identity from the shared cart list; goToHome runs before
                // refreshCart when the cart becomes empty.
                CartManager.getInstance().items.remove(cartItem);
                if (CartManager.getInstance().getItems().size() == 0){
                    ((CartActivity) context).goToHome();
                }
                ((CartActivity) context).refreshCart();
                // Needed because this adapter reads the same list the removal just changed, so the
                // row count shrinks by one.
                notifyDataSetChanged();
            }
        });
        // The delete button is shown or hidden on every bind, so a recycled row cannot keep the
        // previous row's edit state.
        if (items.get(position).isEditMode()) {
            holder.deleteOrder.setVisibility(View.VISIBLE);
        }
        else {
            holder.deleteOrder.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                listener.onItemClick(cartItem,position);
            }
        });
        return view;
    }
}
