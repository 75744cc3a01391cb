package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkout.model.DeliveryAddress;
import app.order.CartManager;
import app.order.Session;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Spinner rows are the header at 0, one row per saved address, then the add-address row at the
 * end.
 */
public class AddressSpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public AddressSpinnerAdapter(Context applicationContext) {
        inflater = LayoutInflater.from(applicationContext);
    }
    @Override
    public int getCount() {
        // header row plus the "add new address" row
        return Session.deliveryAddresses.size()+2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Inflates a fresh row on every call and ignores convertView, so no state from a recycled
        // row can leak into this one.
        View view = inflater.inflate(R.layout.custom_spinner_items, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        Boolean selected = false;
        String text = null;
        if (position == 0){
            text = "Deliver to:";
            textView.setText(text);
            textView.setTypeface(null,Typeface.BOLD);
        }
        else if (position == Session.deliveryAddresses.size()+1){
            text = "+ Add New Delivery Address";
            textView.setText(text);
            textView.setTypeface(null,Typeface.BOLD);
        } else {
            // Subtracts one because the header occupies position 0, so position 1 maps to the
            // first saved address.
            DeliveryAddress deliveryAddress = Session.deliveryAddresses.get(position -1);
            text = deliveryAddress.getFormatted(true);
            textView.setText(text);
            // Addresses are matched by their formatted text rather than by identity, so two
            // addresses that format identically both show the check mark.
            if (CartManager.getInstance().deliveryAddress != null){
                selected = CartManager.getInstance().deliveryAddress.getFormatted(true).equals(deliveryAddress.getFormatted(true));
            }
        }
        imageView.setVisibility(selected ? View.VISIBLE : View.GONE);


        return view;
    }
}
