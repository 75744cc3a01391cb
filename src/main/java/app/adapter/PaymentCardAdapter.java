/*
 * Shows the session's saved payment cards in a RecyclerView, both on the account screen and on
 * other screens that pick a card. Row count and content depend on three things: whether a user is
 * signed in, whether Session holds cards, and whether the context is MyAccountActivity. On the
 * account screen a tap opens the card screen, or in edit mode the row offers deletion. Elsewhere a
 * tap selects that card as the payment method, and a tick marks the default card. Deletion calls
 * PaymentRequests.deleteCard and finishes its UI work through mainHandler.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.AppUtils;
import app.api.PaymentRequests;
import app.callback.OrderCallback;
import app.checkout.model.PaymentCard;
import app.checkout.model.PaymentMethod;
import app.order.AppUser;
import app.order.Session;

import com.wl.usrapp.LoginActivity;
import com.wl.usrapp.MyAccountActivity;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

public class PaymentCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * When true, rows show the delete icon instead of the next or tick icon.
     */
    boolean editMode = false;
    /**
     * Bound to the main looper, so delete results are handled on the UI thread whichever thread
     * delivers them.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    public PaymentCardAdapter(Context context, boolean editMode) {
        this.context = context;
        this.editMode = editMode;
    }

    private boolean isMyAccountActivity(){
      // Compares exact class names, so a subclass of MyAccountActivity does not count as the
      // account screen.
      return context.getClass().getName().equals(MyAccountActivity.class.getName());
    }

    public void setShowDelete(boolean showDelete){
        this.editMode = showDelete;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        AppUser appUser = AppUser.getCurrent();

        // a single message row when logged out, or when there are no cards on the account screen
        if (appUser == null){
            return 1;
        } else {
            // On any other screen an empty card list yields zero rows. For example, 0 cards gives
            // 1 row on the account screen and 0 elsewhere.
            if (isMyAccountActivity() && Session.getPaymentCards().isEmpty()){
                return 1;
            } else return Session.getPaymentCards().size();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder vholder = (CardViewHolder) holder;

        AppUser appUser = AppUser.getCurrent();
        if (appUser == null) {
            vholder.clearIcon.setVisibility(View.GONE);
            vholder.titleText.setText("Please login to see payment cards");
        } else {
            // Reached only on the account screen, since elsewhere an empty list produces no rows;
            // this is why the click can cast the context to MyAccountActivity.
            if (Session.getPaymentCards().isEmpty()) {
                 vholder.titleText.setText("No saved cards");
                 vholder.clearIcon.setVisibility(View.GONE);
                 vholder.nextIcon.setVisibility(View.VISIBLE);
                 vholder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MyAccountActivity) context).openPaymentCards();
                    }
                });
            } else {
                // position indexes Session's list directly, so the list must still match the count
                // reported by getItemCount.
                final PaymentCard card = Session.getPaymentCards().get(position);
                vholder.titleText.setText(card.getMaskedNumber());

                if (isMyAccountActivity()) {
                    if (editMode) {
                        vholder.clearIcon.setVisibility(View.VISIBLE);
                        vholder.nextIcon.setVisibility(View.GONE);
                    } else {

                        vholder.clearIcon.setVisibility(View.GONE);
                        vholder.nextIcon.setVisibility(View.VISIBLE);


                        vholder.titleText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MyAccountActivity) context).openPaymentCards();
                            }
                        });
                    }
                } else {
                    if (editMode) {
                        vholder.clearIcon.setVisibility(View.VISIBLE);
                        vholder.nextIcon.setVisibility(View.GONE);
                    } else {
                        vholder.clearIcon.setVisibility(View.GONE);
                        vholder.nextIcon.setImageResource(R.drawable.ic_done_black_24dp);
                        // Only the default card shows the tick. For example, with three cards and
                        // the second one default, only row 1 shows it.
                        vholder.nextIcon.setVisibility(card.isDefault() ? View.VISIBLE : View.GONE);
                    }

                    vholder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sets the payment type to Card before recording the chosen card, then
                            // rebinds all rows so they reflect the session's new state.
                            Session.getPaymentMethod().setType(PaymentMethod.PaymentType.Card);
                            Session.selectCard(card);
                            notifyDataSetChanged();
                        }
                    });
                }

                vholder.clearIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed on both paths: in the delete callback on the
                        // main thread, or at once when no customer id is available.
                        final lib.progress.LoadingDialog progress = lib.progress.LoadingDialog.show(context,"",false,false,null);

                        // Deleting needs a signed-in user with a customer id. Otherwise the user
                        // is sent to LoginActivity.
                        if  (AppUser.getCurrent() != null &&
                                AppUser.getCurrent().getCusId() != null) {

                            PaymentRequests.deleteCard(card.getToken(), new OrderCallback() {
                                @Override
                                public void onResult(ArrayList<String> orderIds, final String errorMessage) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            progress.dismiss();
                                            if (errorMessage != null) {
                                                AppUtils.createAlert(context, "Error!", errorMessage, "Ok").show();
                                            }
                                            // Rows are redrawn whether or not the delete
                                            // succeeded; any error message is shown in an alert
                                            // first.
                                            notifyDataSetChanged();

                                            // Unlike isMyAccountActivity, this instanceof check
                                            // also accepts subclasses.
                                            if (context instanceof MyAccountActivity)
                                                ((MyAccountActivity) context).updateSignInButton();
                                        }
                                    });
                                }
                            });
                        } else {
                            progress.dismiss();
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Cards reuse the delivery address row layout; CardViewHolder finds its text, next and
        // clear views there.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_address_item_screen, parent, false);
        return new CardViewHolder(v);

    }

    public class CardViewHolder extends  RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView nextIcon;
        public ImageView clearIcon;

        public CardViewHolder(View itemView) {

            super(itemView);
            titleText = itemView.findViewById(R.id.adapter_text);
            nextIcon = itemView.findViewById(R.id.addressNext);
            clearIcon = itemView.findViewById(R.id.clear);

        }
    }
}
