/*
 * Renders the account screen from a list of section titles. Each row's layout and content are
 * chosen by comparing its position with the index of known AppConfig titles. The addresses and
 * payment cards sections embed a RecyclerView backed by AddressAdapter or PaymentCardAdapter,
 * which receives the shared delete flag. Other sections show a description line, plus a toggle for
 * notifications. setItems swaps in new titles and a new delete flag, then redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AppUtils;
import app.api.UserPreferences;
import app.order.AppUser;
import app.theme.AppConfig;

import com.wl.fcm.NotificationSettings;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.List;

public class MyAccountAdapter extends BaseAdapter {
    /**
     * Edit mode passed to the embedded address and card adapters; false until setItems sets it.
     */
    private boolean showDelete;
     LayoutInflater inflater;
     Context context;
    private List<String> items;

    private class AccountViewHolder {
        RecyclerView addressList;
        TextView titleText, descriptionText;
        ToggleButton notificationToggle;
    }

    public MyAccountAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        new UserPreferences(context);
    }

    public void setItems(boolean showDelete, List<String> items){
        this.items=null;
        this.items = items;
        this.showDelete=showDelete;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a fresh layout are made on every call and convertView is never reused,
        // so each row's views and listeners are built from scratch.
        AccountViewHolder vh = new AccountViewHolder();
        View vw;

        // indexOf returns -1 for a title that is absent, so an absent section never matches a real
        // position. With duplicate titles only the first occurrence matches.
        if (position == items.indexOf(AppConfig.ADDRESSES) || position == items.indexOf(AppConfig.PAYMENT_CARDS)) {

            vw = inflater.inflate(R.layout.my_account_list_view_delivery_item, parent, false);

            vh.addressList = vw.findViewById(R.id.address_list_view);
        } else {

            vw = inflater.inflate(R.layout.my_account_list_view_item, parent, false);

            vh.descriptionText = vw.findViewById(R.id.desc);
            vh.notificationToggle = vw.findViewById(R.id.notificationToggle);
        }
        // Looked up after either layout is inflated, so both layouts need a view with this id.
        vh.titleText = vw.findViewById(com.stripe.android.R.id.title);

        String title =  items.get(position);
        vh.titleText.setText(title);

        if (position == items.indexOf(AppConfig.ACCOUNT_INFO)) {
            AppUser appUser = AppUser.getCurrent();
            // Shown when no user is signed in. Otherwise the name, email and formatted phone fill
            // three lines.
            String desc = "Please login to see details";
            if (appUser != null) {
                desc = appUser.getName() + "\n" +
                        appUser.getEmail() + "\n" +
                        AppUtils.formatPhoneNumber(appUser.getPhoneNumber());
            }
            vh.descriptionText.setText(desc);

        } else if (position == items.indexOf(AppConfig.ADDRESSES)) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            vh.addressList.setLayoutManager(layoutManager);

            // A new adapter and a new divider are created on every bind. Because the row view is
            // freshly inflated each time, decorations do not pile up.
            AddressAdapter adapter = new AddressAdapter(context, showDelete);


           vh.addressList.setAdapter(adapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(vh.addressList.getContext(),
                    layoutManager.getOrientation());


            vh.addressList.addItemDecoration(dividerItemDecoration);

        } else if (position == items.indexOf(AppConfig.PAYMENT_CARDS)) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            vh.addressList.setLayoutManager(layoutManager);

            PaymentCardAdapter adapter = new PaymentCardAdapter(context, showDelete);



            vh.addressList.setAdapter(adapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(vh.addressList.getContext(),
                    layoutManager.getOrientation());

            vh.addressList.addItemDecoration(dividerItemDecoration);

        } else if (position == items.indexOf(AppConfig.PUSH_NOTIFICATIONS)) {
            vh.descriptionText.setText("Push Notification");
            vh.notificationToggle.setVisibility(View.VISIBLE);
            vh.notificationToggle.setChecked(NotificationSettings.isEnabled(context));
            // Attached after setChecked, so setting the initial state does not call toggle.
            vh.notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NotificationSettings.toggle(context);
                }
            });
        } else if (position == items.indexOf(AppConfig.PRIVACY_POLICY)) {
            vh.descriptionText.setText("View Privacy Policy");
        }else if (position == items.indexOf(AppConfig.TERMS_OF_SERVICE)) {
            // For terms of service the title is hidden and only the description shows.
            vh.titleText.setVisibility(View.GONE);
            vh.descriptionText.setText("View Terms of Service");
        }
        return vw;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
