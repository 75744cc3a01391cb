package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppUtils;
import app.order.ItemDetail;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wl.usrapp.ItemDetailActivity;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

/**
 * Each row shows an item's image, name, price and description; tapping the left part opens its
 * detail screen.
 */
public class MenuListAdapter extends BaseAdapter {
    private class MenuViewHolder {
        LinearLayout leftParent;
        ImageView itemImage;
        TextView itemName;
        TextView itemPrice;
        TextView itemDesc;
    }
    private Context context;
    private ArrayList<ItemDetail> items;
    private LayoutInflater inflater = null;

    /**
     * categoryText is accepted but not stored.
     */
    public MenuListAdapter(Context context, ArrayList<ItemDetail> items, String categoryText) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public ItemDetail getItem(int position) {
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

        MenuViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.inflated_view_for_list_menu, parent, false);
            holder = new MenuViewHolder();
            holder.leftParent = (LinearLayout) view.findViewById(R.id.leftParent);
            holder.itemImage = (ImageView) view.findViewById(R.id.list_view_item_img);
            holder.itemName = (TextView) view.findViewById(R.id.list_view_item_name);
            holder.itemPrice = (TextView) view.findViewById(R.id.list_view_item_price);
            holder.itemDesc = (TextView) view.findViewById(R.id.list_view_item_desc);
            view.setTag(holder);
        }
        else
            holder = (MenuViewHolder)view.getTag();

        final ItemDetail itemDetail = items.get(position);

        // Needs both a media entry and a non-null url before loading; otherwise the image view is
        // hidden.
        if(itemDetail.getFirstMedia()!= null && itemDetail.getFirstMedia().getMediaUrl() !=null) {
            final DrawableTypeRequest<String> stringGlideRequest =
                    Glide.with(context).load(itemDetail.getFirstMedia().getMediaUrl());

            stringGlideRequest.centerCrop();
            stringGlideRequest.crossFade();
            final MenuViewHolder capturedHolder = holder;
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
                // Visibility is reset to visible here because a recycled row may have been hidden
                // by an earlier failed or missing image.
                holder.itemImage.setVisibility(View.VISIBLE);
        }
        else
            holder.itemImage.setVisibility(View.GONE);

        holder.itemName.setText(itemDetail.getName());
        holder.itemPrice.setText(AppUtils.formatCurrency(itemDetail.getPrice()));
        holder.itemDesc.setText(itemDetail.getDescription());
        holder.leftParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ItemDetailActivity.class);
                // Reads the item again by the captured position when clicked, so if the list is
                // changed without a rebind it can open a different item.
                intent.putExtra("item_id", items.get(position).getId());
                // Needed when the context is not an activity, for example the application context,
                // since starting an activity from one requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
