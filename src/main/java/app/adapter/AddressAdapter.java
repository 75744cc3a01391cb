package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.AppUtils;
import app.callback.OrderCallback;
import app.checkout.model.DeliveryAddress;
import app.order.AppUser;
import app.order.Session;
import lib.progress.LoadingDialog;

import com.wl.usrapp.AddAddressActivity;
import com.wl.usrapp.MyAccountActivity;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

/**
 * The list shows one row per saved address when signed in, otherwise a single message row.
 */
public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    boolean showDelete;

    public AddressAdapter(Context context, boolean showDelete) {
        this.context = context;
        this.showDelete = showDelete;
    }

    @Override
    public int getItemCount() {
        // Must agree with onBindViewHolder: when count is 1 because no user or no addresses,
        // position 0 is the message row, not an address.
        if(AppUser.getCurrent() != null && !Session.deliveryAddresses.isEmpty()){
            return  Session.deliveryAddresses.size();
        }
        else{
            return 1; // one row for the login prompt or the no-address message
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView text;
        public ImageView clearButton;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.adapter_text);
            this.clearButton = (ImageView)itemView.findViewById(R.id.clear);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on the message row are ignored, so no edit screen opens without a real address
            // behind it.
            if(AppUser.getCurrent() == null || Session.deliveryAddresses.isEmpty()) return;
            Intent intent = new Intent(context, AddAddressActivity.class);
            // Passes the current adapter position, which can differ from the bound position after
            // the list has changed.
            intent.putExtra("selectedIndex", getAdapterPosition());
            context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        AddressViewHolder h = (AddressViewHolder) holder;
        // Message rows have no clear button; address rows show it in delete mode.
        h.clearButton.setVisibility(View.GONE);
        if(AppUser.getCurrent() == null){
            h.text.setText("Please login to see delivery address list");
        }
        else if(Session.deliveryAddresses.isEmpty()){
            h.text.setText("No delivery address");
        }
        else {
            DeliveryAddress deliveryAddress = Session.deliveryAddresses.get(position);
            String formatted = deliveryAddress.getFormatted(true);
            h.text.setText(formatted);
            h.clearButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            h.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final LoadingDialog dialog = LoadingDialog.show(context, "", false, false, null);
                    // The index captured at bind time can go stale if the list changed before the
                    // click lands.
                    Session.removeAddress(position, new OrderCallback() {
                        @Override
                        public void onResult(ArrayList<String> orderIds, String errorMessage) {
                            // The dialog is dismissed and the list refreshed on both success and
                            // failure, so the spinner never stays up after a failed removal.
                            dialog.dismiss();
                            if (errorMessage != null) {
                                AppUtils.createAlert(context, "Error!", errorMessage, "Ok").show();
                            }
                            notifyDataSetChanged();
                            if(context instanceof  MyAccountActivity){
                                ((MyAccountActivity)context).updateSignInButton();
                            }
                        }
                    });
                }
            });
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.delivery_address_item_screen, parent, false);
        return new AddressViewHolder(view);
    }
}
