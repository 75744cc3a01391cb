/*
 * Binds a list of past orders to list rows, filling each row with the order's totals, fees, dates,
 * up to three status labels and one inflated sub-row per ordered item. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag, then resets each field and visibility from the
 * current order so little carries over from the order the view showed before. Whether a row shows
 * its details is decided by toggleDetails from two fields, expandedPosition and allowMultiExpand,
 * which the expand icon's click handler rewrites before asking the list to redraw. Reorder and
 * favorite taps are handed to the hosting PastOrderActivity together with the tapped order.
 */
package com.wl.pastorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AppUtils;
import app.order.Order;
import app.checkout.model.OrderItem;
import app.theme.AppTheme;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

public class PastOrderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Order> orders;
    /**
     * Position of the row whose details are open; it starts at 0 as the int default, and -1 means
     * no row is open. It is only read while allowMultiExpand is false.
     */
    private int expandedPosition;
    /**
     * While true, toggleDetails collapses every row whatever expandedPosition holds; the first tap
     * on any expand icon sets it to false for the rest of the adapter's life.
     */
    private boolean allowMultiExpand;

    /**
     * With expand false, row 0 opens on the first draw because expandedPosition starts at 0; with
     * expand true, every row starts collapsed until an icon is tapped.
     */
    public PastOrderAdapter(Context context, boolean expand, ArrayList<Order> orders) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The list reference is stored as given, so getCount and getView read whatever it holds at
        // each redraw.
        this.orders = orders;
        this.allowMultiExpand = expand;

    }

    // Shows the details of the expanded row and collapses every other one
    void toggleDetails(int position, ViewHolder holder) {
        // A bind for the open row shows its details, however often it is bound.
        if (!allowMultiExpand && expandedPosition == position) {
            // setImageResource keeps the accent color filter that applyColors set on the icon, so
            // the swapped arrow stays tinted.
            holder.expandIcon.setImageResource(R.drawable.up_icon);
            holder.orderDetailView.setVisibility(View.VISIBLE);
            return;
        }

        // This point is reached when the row is not the open one. The icon and the visibility are
        // both reset because the holder may come from a recycled row that was open.
        holder.expandIcon.setImageResource(R.drawable.down_icon);
        holder.orderDetailView.setVisibility(View.GONE);

    }


    /**
     * Rebuilds the item list inside the row: the container is cleared first because a recycled row
     * still holds the sub-rows of the order it showed before, then one inner row is inflated per
     * OrderItem, in list order, and appended. An order with no items leaves the container empty.
     */
    public void addInnerItems(ViewHolder holder, Order order) {
        holder.itemLayout.removeAllViews();
        final ArrayList<OrderItem> items = order.getItems();

        for (int i = 0; i < items.size(); i++) {
            final OrderItem item = items.get(i);
            // A new view is inflated for every item on every bind, so none of its visibilities
            // need resetting; the price is one inflation per item each time the row is drawn.
            View innerItems = inflater.inflate(R.layout.inner_item_row_screen, null);

            final ImageView itemImageView = (ImageView) innerItems.findViewById(R.id.itemImage);
            TextView qty = (TextView) innerItems.findViewById(R.id.itemQty);
            TextView name = (TextView) innerItems.findViewById(R.id.itemName);
            TextView orderInst = (TextView) innerItems.findViewById(R.id.itemOrderInst);
            TextView category_name = (TextView) innerItems.findViewById(R.id.past_option_category_view);
            TextView quantityPrice = (TextView) innerItems.findViewById(R.id.itemQtyPrice);
            quantityPrice.setTextColor(Color.BLACK);

            // The quantity is turned into text by string concatenation, since setText with an int
            // argument would look up a string resource instead.
            qty.setText("" + item.getQuantity());
            name.setText(item.getItemName());
            // The instructions must be non-null, because isEmpty is called on them directly;
            // zero-length instructions hide the label instead of leaving a blank line.
            if (!item.getOrderInstructions().isEmpty()) {
                orderInst.setText(item.getOrderInstructions());

                // The label shows the text inline and a tap opens an alert with the same text;
                // item is final, so the listener reads the item of this loop pass.
                orderInst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.createAlert(v.getContext(), "Chef Instructions", item.getOrderInstructions(), "Ok").show();
                    }
                });
            } else {
                orderInst.setVisibility(View.GONE);
            }
            quantityPrice.setText(AppUtils.formatCurrency(item.getPrice()));

            // Any exception from reading or setting the category name is printed and swallowed, so
            // the rest of this item row is still built and added.
            try {
                category_name.setText(item.getCategoryName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The item's object id is passed to Glide as the load model; with no id the image view
            // is hidden so the row leaves no space for a picture.
            if (item.getItemObjectId() != null) {
                DrawableTypeRequest<String> request = Glide.with(this.context).load(item.getItemObjectId());
                // centerCrop scales the loaded image to fill the view and crops what overflows.
                request.centerCrop();
                // Hide the image view when the item image fails to load
                request.listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide still run its normal failure handling on the
                        // target after the view is hidden.
                        itemImageView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                            boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false leaves Glide to put the drawable into the image view as
                        // usual.
                        return false;
                    }
                });
                request.into(itemImageView);
            } else {
                itemImageView.setVisibility(View.GONE);
            }

            holder.itemLayout.addView(innerItems);

        }
    }

    @Override
    public int getCount() {
        // One row per order, so the list must not be null.
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or stable id is exposed; getView and the click handlers take the order from the
        // list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Only a fresh row is inflated and searched for its child views; a recycled row gets its
        // ViewHolder back from the tag, so each lookup runs once per created row.
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row layout params suited to the
            // list while leaving it to the list to add the view.
            convertView = inflater.inflate(R.layout.order_list_item, parent, false);

            holder = new ViewHolder();

            holder.orderInstLayout = (LinearLayout) convertView.findViewById(R.id.llOrderInst);
            holder.whenLayout = (LinearLayout) convertView.findViewById(R.id.llwhen);
            holder.reorderLayout = (RelativeLayout) convertView.findViewById(R.id.rlReorder);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
            holder.orderStatusIndicator = (TextView) convertView.findViewById(R.id.orderStatusIndicatorTxtview);
            holder.quantity = (TextView) convertView.findViewById(R.id.orderQuantity);
            holder.favoriteLayout = (RelativeLayout) convertView.findViewById(R.id.rlFavorite);
            holder.price = (TextView) convertView.findViewById(R.id.orderPrice);
            holder.payment = (TextView) convertView.findViewById(R.id.orderPayment);
            holder.orderId = (TextView) convertView.findViewById(R.id.orderID);
            holder.placedDate = (TextView) convertView.findViewById(R.id.placedDate);
            holder.restaurant = (TextView) convertView.findViewById(R.id.orderRestaurant);
            holder.vehicleDetails = (TextView) convertView.findViewById(R.id.tvVehicleDetails);
            holder.orderDetailView = (LinearLayout) convertView.findViewById(R.id.llOrderDetailView);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.expandOrderDetail);
            holder.bottomPrice = (TextView) convertView.findViewById(R.id.orderPriceBottom);
            holder.pickupText = (TextView) convertView.findViewById(R.id.pickup_textView);
            holder.liveOrderLayout1 = (LinearLayout) convertView.findViewById(R.id.llLiveOrder1);
            holder.liveOrderLayout2 = (LinearLayout) convertView.findViewById(R.id.llLiveOrder2);
            holder.liveOrderLayout3 = (LinearLayout) convertView.findViewById(R.id.llLiveOrder3);
            holder.liveStatus1 = (TextView) convertView.findViewById(R.id.liveOrderStatus1);
            holder.liveStatus2 = (TextView) convertView.findViewById(R.id.liveOrderStatus2);
            holder.liveStatus3 = (TextView) convertView.findViewById(R.id.liveOrderStatus3);
            holder.subTotal = (TextView) convertView.findViewById(R.id.subTotalPrice);
            holder.discountAmount = (TextView) convertView.findViewById(R.id.discount_amt_past_order);
            holder.deliveryPrice = (TextView) convertView.findViewById(R.id.deliveryPrice);
            holder.taxPrice = (TextView) convertView.findViewById(R.id.taxPrice);
            holder.serviceFee = (TextView) convertView.findViewById(R.id.serviceFee);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favorite_icon);
            holder.totalLabel = (TextView) convertView.findViewById(R.id.txtTotalLabel);
            holder.totalBottom = (TextView) convertView.findViewById(R.id.txtTotalBottom);
            holder.refreshText = (TextView) convertView.findViewById(R.id.txtRefresh);
            holder.whenText = (TextView) convertView.findViewById(R.id.when_txtview);
            holder.orderInstText = (TextView) convertView.findViewById(R.id.tvOrderInst);
            holder.tipAmount = (TextView) convertView.findViewById(R.id.tip_amount);
            holder.tipLabel = (TextView) convertView.findViewById(R.id.tip_label);
            holder.deliveryLayout = (LinearLayout) convertView.findViewById(R.id.llDelivery);
            holder.serviceFeeLayout = (LinearLayout) convertView.findViewById(R.id.llServiceFee);
            LinearLayout pickupLayout = (LinearLayout) convertView.findViewById(R.id.llPickup);
            LinearLayout parent_layout = (LinearLayout) convertView.findViewById(R.id.parentPastorder);
            holder.vehicleLayout = (LinearLayout) convertView.findViewById(R.id.llVehicleDetails);
            holder.couponLayout = (LinearLayout) convertView.findViewById(R.id.couponDiscountParentPastOrder);
            holder.separator1 = (TextView) convertView.findViewById(R.id.separator1);
            holder.separator2 = (TextView) convertView.findViewById(R.id.separator2);
            holder.separator3 = (TextView) convertView.findViewById(R.id.separator3);
            holder.separator4 = (TextView) convertView.findViewById(R.id.separator4);
            holder.separator5 = (TextView) convertView.findViewById(R.id.separator5);
            holder.separator6 = (TextView) convertView.findViewById(R.id.separator6);
            holder.separator7 = (TextView) convertView.findViewById(R.id.separator7);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.orderItemLayout);
            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // Theme colors are applied on every bind, for fresh and recycled rows alike.
        holder.applyColors(holder);

        final Order order = orders.get(position);

        // The red filter tints whichever icon resource the order reports.
        holder.favoriteIcon.setImageResource(order.getFavoriteIcon());
        holder.favoriteIcon.setColorFilter(Color.RED);

        holder.payment.setText(order.getPaymentType());

        holder.price.setText(AppUtils.formatCurrency(order.getTotalAmount()));
        holder.bottomPrice.setText(AppUtils.formatCurrency(order.getTotalAmount()));
        // The discount text is only written for coupon orders; a recycled row may keep an older
        // amount, but couponLayout is hidden below whenever there is no coupon.
        if (order.hasCoupon()) {
            holder.discountAmount.setText("-" + AppUtils.formatCurrency(order.getCouponInfo().getDiscountAmount()));
        }

        holder.orderId.setText(String.valueOf(order.getOrderNum()));
        holder.placedDate.setText(AppUtils.isoToDisplayDate(order.getCreatedAt()));

        holder.couponLayout.setVisibility(order.hasCoupon() ? View.VISIBLE : View.GONE);

        holder.tipAmount.setText(AppUtils.formatCurrency(order.getTipAmount()));
        holder.subTotal.setText(AppUtils.formatCurrency(order.getSubTotal()));
        holder.deliveryPrice.setText(AppUtils.formatCurrency(order.getDeliveryFee()));
        holder.taxPrice.setText(AppUtils.formatCurrency(order.getTaxes()));
        holder.serviceFee.setText(AppUtils.formatCurrency(order.getServiceFee()));
        // Delivery and service-fee lines are hidden, not shown as zero, when they don't apply to
        // the order.
        holder.deliveryLayout.setVisibility(order.isDelivery() ? View.VISIBLE : View.GONE);
        holder.serviceFeeLayout.setVisibility(order.hasServiceFee() ? View.VISIBLE : View.GONE);

        holder.tipLabel.setText(order.getTipLabel());
        holder.pickupText.setText(order.getRecipientLabel());

        holder.quantity.setText(order.getSummary());
        holder.orderStatus.setText(order.getStatusLabel());

        // Each optional section sets its visibility in both branches, so a recycled row that
        // showed vehicle, schedule or instruction details for another order hides them again.
        if (order.isCurbsidePickup()) {
            holder.vehicleLayout.setVisibility(View.VISIBLE);
            holder.vehicleDetails.setText(order.getCurbsidePickup().getVehicleDetails());
        } else {
            holder.vehicleLayout.setVisibility(View.GONE);
        }

        if (order.getScheduledAt() != null) {
            holder.whenText.setText(AppUtils.isoToDisplayDate(order.getScheduledAt()));
            holder.whenLayout.setVisibility(View.VISIBLE);
        } else {
            holder.whenLayout.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats both null and zero-length text as no instructions.
        if (!TextUtils.isEmpty(order.getInstructions())) {
            holder.orderInstLayout.setVisibility(View.VISIBLE);
            holder.orderInstText.setText(order.getInstructions());
        } else {
            holder.orderInstLayout.setVisibility(View.GONE);
        }

        AppUtils.setRoundedBackground(holder.refreshText);
        AppUtils.setCircleBackground(holder.orderStatusIndicator, order.getStateColor());

        // Item rows are rebuilt on every bind, even while the details section is collapsed.
        addInnerItems(holder, order);

        if (order.getLocationDetail() != null) {
            holder.restaurant.setText(AppUtils.formatAddressWithPhone(order.getLocationDetail()));
        } else {
            // Clearing the text keeps a recycled row from showing the previous order's address.
            holder.restaurant.setText("");
        }

        // Each status row is visible only when the order has at least that many state changes:
        // with two changes, rows 1 and 2 show and row 3 is hidden.
        holder.liveOrderLayout1.setVisibility(order.getOrderStateChanges().size() > 0 ? View.VISIBLE : View.GONE);
        holder.liveOrderLayout2.setVisibility(order.getOrderStateChanges().size() > 1 ? View.VISIBLE : View.GONE);
        holder.liveOrderLayout3.setVisibility(order.getOrderStateChanges().size() > 2 ? View.VISIBLE : View.GONE);

        // Only the first three state changes are shown; the latest one is bold
        int size = order.getOrderStateChanges().size();
        for (int i = 0; i < size; i++) {
            // Indices past 2 leave liveStatus null, so changes beyond the third are read but not
            // shown.
            TextView liveStatus = null;
            switch (i) {
                case 0:
                    liveStatus = holder.liveStatus1;
                    break;
                case 1:
                    liveStatus = holder.liveStatus2;
                    break;
                case 2:
                    liveStatus = holder.liveStatus3;
                    break;
            }
            if (liveStatus != null) {
                liveStatus.setText(order.getOrderStateChanges().get(i).getLabel());
            }
        }

        // Bold goes to the label at index size minus one, which exists only for sizes 1 to 3; with
        // five changes the first three labels show and none is bold. Setting NORMAL on the others
        // clears bold left over from a recycled row.
        holder.liveStatus1.setTypeface(null, size == 1 ? Typeface.BOLD : Typeface.NORMAL);
        holder.liveStatus2.setTypeface(null, size == 2 ? Typeface.BOLD : Typeface.NORMAL);
        holder.liveStatus3.setTypeface(null, size == 3 ? Typeface.BOLD : Typeface.NORMAL);

        // Listeners are replaced on every bind so each captures this row's final position and
        // order rather than those of the order the recycled view showed before.
        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping marks this row as the open one, or none if it was already open, and turns
                // off the multi-expand mode. That mode is never turned back on. Redrawing all rows
                // lets toggleDetails close the previously open row and open this one.
                expandedPosition = (!allowMultiExpand && expandedPosition == position) ? -1 : position;
                allowMultiExpand = false;
                notifyDataSetChanged();
            }
        });

        // The context given to the constructor must be a PastOrderActivity; any other context
        // makes this tap throw ClassCastException.
        holder.reorderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PastOrderActivity) context).checkCartAndReorder(order);
            }
        });
        // The favorite change is left to the activity, which gets the tapped row's position along
        // with the order.
        holder.favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PastOrderActivity) context).toggleFavorite(order, position);
            }
        });

        // Run last so the expand state worked out from expandedPosition replaces whatever the
        // recycled holder still shows.
        toggleDetails(position, holder);

        return convertView;
    }

    /**
     * Caches the row's child views so getView can rebind them without searching the layout again;
     * one instance is made per inflated row and stored as its tag.
     */
    private class ViewHolder {
        LinearLayout orderInstLayout;
        LinearLayout whenLayout;
        RelativeLayout reorderLayout;
        TextView orderStatus;
        TextView orderStatusIndicator;
        TextView quantity;
        RelativeLayout favoriteLayout;
        TextView price;
        TextView payment;
        TextView orderId;
        TextView placedDate;
        TextView restaurant;
        TextView vehicleDetails;
        ImageView expandIcon;
        LinearLayout orderDetailView;
        TextView bottomPrice;
        TextView pickupText;
        /**
         * The three status rows and labels are used by index: number 1 holds the first state
         * change.
         */
        LinearLayout liveOrderLayout1, liveOrderLayout2, liveOrderLayout3;
        TextView liveStatus1, liveStatus2, liveStatus3;
        TextView subTotal;
        TextView deliveryPrice;
        TextView taxPrice;
        TextView serviceFee;
        ImageView favoriteIcon;
        TextView totalLabel;
        TextView totalBottom;
        TextView refreshText;
        TextView whenText;
        TextView orderInstText;
        LinearLayout deliveryLayout;
        LinearLayout serviceFeeLayout;
        /**
         * Seven separators, recolored together in applyColors.
         */
        TextView separator1;
        TextView separator2;
        TextView separator3;
        TextView separator4;
        TextView separator5;
        TextView separator6;
        TextView separator7;
        LinearLayout itemLayout;
        LinearLayout vehicleLayout;
        LinearLayout couponLayout;
        TextView discountAmount;
        TextView tipAmount;
        TextView tipLabel;

        /**
         * Sets black text on the price, total and status labels, light gray backgrounds on the
         * seven separators, and the theme accent color as the refresh label's background and the
         * expand icon's tint; the argument is only used for the icon.
         */
        public void applyColors(ViewHolder holder) {
            TextView[] textViews = new TextView[]{price, totalLabel, totalBottom, bottomPrice, liveStatus3,liveStatus1,
                    liveStatus2};
            TextView[] separators = new TextView[] {separator2, separator1, separator3, separator4, separator5, separator6, separator7};
            AppTheme.setTextColors(textViews, Color.BLACK);
            AppTheme.setBackgroundColors(separators, Color.LTGRAY);

            refreshText.setBackgroundColor(AppTheme.accentColor);
            holder.expandIcon.setColorFilter(AppTheme.accentColor);

        }
    }


}
