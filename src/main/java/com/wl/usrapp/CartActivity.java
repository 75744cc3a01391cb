/*
 * Totals and controls on this screen are rewritten by refreshOrderTypeUi, updateTotals and
 * updateTipSelection, which read the CartManager singleton and the static CartManager.orderType.
 * onClick handles taps on the registered views; a footer tap runs placeOrder, which validates the
 * order and opens a payment dialog. Card payment loads the saved cards and turns the footer into a
 * pay button, while Google Pay returns through onActivityResult under request code 42; both end in
 * submitPayment, which places the order and opens PastOrderActivity. Geocoding, coupon validation
 * and customer loading report back through callbacks, and some of them post their UI work to
 * mainHandler.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.wl.pastorder.PastOrderActivity;

import app.adapter.AddressSpinnerAdapter;
import app.adapter.CartAdapter;
import app.adapter.PaymentCardAdapter;
import app.api.ApiClient;
import app.api.AppUtils;
import app.api.BusinessHours;
import app.api.PaymentRequests;
import app.api.ResultCallback;
import app.api.Tooltip;
import app.callback.OrderCallback;
import app.callback.ValidationCallback;
import app.checkout.model.DeliveryAddress;
import app.checkout.model.GooglePayRequests;
import app.checkout.model.PaymentCard;
import app.checkout.model.PaymentMethod;
import app.order.CartItem;
import app.order.CartManager;
import app.order.Coupon;
import app.order.AppUser;
import app.order.Order;
import app.order.PersonName;
import app.order.RestaurantStore;
import app.order.Session;
import app.theme.AppConfig;
import app.theme.AppTheme;

import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Checkout screen
* Shows cart items, coupons, order instruction, tips, order type (pick up / delivery),
* payment options (card, Google Pay) and the scheduled time
*
* */
public class CartActivity extends BaseActivity {

    LinearLayout deliveryParent, serviceFeeParent, tipParent;
    TextView subTotalText, taxText, totalText, serviceFeeText, couponDiscountText, tipTitleText, deliveryCostText, scheduleOrderText, tipText, editCardListText;
    LoadingDialog progressDialog;
    LinearLayout couponDiscountParent, deliveryTypeBackground, tipLayout, curbsideLayout, curbsideCheckboxLayout;
    TextView deliveryOrderTypeText, pickupOrderTypeText, curbsideInstructionText;
    EditText orderInstructionEdit, vehicleColorEdit, vehicleMakeModelEdit;
    ImageView pickupConfirmCheckbox, curbsideCheckbox, serviceFeeToolTip;
    TextView noTipText, tip10Text, tip15Text, tip20Text, tipCustomText, couponEdit;
    ToggleButton couponApplyToggle;
    ImageView scheduleOrderIcon;

    AddressSpinnerAdapter addressAdapter;
    CartAdapter cartItemAdapter;
    RecyclerView cardList;

    PaymentCardAdapter cardAdapter;
    RelativeLayout customTipBackground, paymentCardScreen;

    ListView orderList;
    View footerView;
    Button scheduleOrderButton;
    TextView addressText;

    /**
     * The instance returned by CartManager.getInstance() holds the order state this screen edits,
     * so coupon, tip key, curbside flag, vehicle and instructions survive the onResume rebuilds.
     */
    final CartManager cart = CartManager.getInstance();

    /**
     * Built once, when the activity is constructed, from the location selected at that moment;
     * onRequestPermissionsResult starts it once request code 1 is granted.
     */
    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + RestaurantStore.getSelectedLocation().getPhoneNumber()));

    /**
     * Text shown in red on the address line when Delivery is chosen without a complete address;
     * onCreate sets the select-address prompt, and failed range checks replace it with an error
     * text.
     */
    String deliveryErrorMessage = "";
    /**
     * Handler on the main looper; coupon validation and customer loading post their UI work
     * through it so that views are touched on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private PaymentsClient paymentsClient;
    /**
     * Starts false and becomes true only when the asynchronous isReadyToPay check reports true;
     * placeOrder passes the current value to the payment dialog, so a check that is still pending
     * counts as not ready.
     */
    boolean googlePayReady = false;

    /**
     * Runs on pause and before payment so the typed text is never lost.
     */
    private void saveOrderInstruction() {
        String instruction = orderInstructionEdit.getText().toString();
        cart.setInstructions(instruction);
    }

    /**
     * Flips the cart's curbside flag and mirrors it on screen: turning it on shows the vehicle
     * fields and the location's instructions, and turning it off hides them and wipes both the
     * stored vehicle and the typed vehicle text.
     */
    private void toggleCurbside() {
        cart.toggleCurbside();
        curbsideCheckbox.setImageResource(cart.curbsideEnabled ? R.drawable.ic_check_box : R.drawable.ic_check_box_outline_blank);
        if(cart.curbsideEnabled) {
            curbsideLayout.setVisibility(View.VISIBLE);
            // Null or empty location instructions show as an empty line rather than leaving the
            // previous text.
            curbsideInstructionText.setText(!TextUtils.isEmpty(RestaurantStore.getSelectedLocation().curbsideInstructions) ? RestaurantStore.getSelectedLocation().curbsideInstructions : "");
        } else {
            curbsideLayout.setVisibility(View.GONE);
            resetCurbside();
            resetOrderState();
        }

    }

    /**
     * The vehicle is stored only when both fields are filled; otherwise the previously stored
     * vehicle stays. showCurbsideDetails reads make/model back from getLastName and color from
     * getFirstName of this object.
     */
    private void saveVehicleInfo() {
        String make = vehicleMakeModelEdit.getText().toString();
        String color = vehicleColorEdit.getText().toString();
        if(!TextUtils.isEmpty(make) && !TextUtils.isEmpty(color)) {
            cart.setVehicle(new PersonName(make, color));
        }
    }

    /**
     * Curbside is offered only for pickup at a location that allows it, and the vehicle fields are
     * restored if the cart already has curbside on. For any order type other than PickUp the
     * option is hidden and resetCurbside runs; for pickup at a location without curbside the
     * option is only hidden.
     */
    private void updatePickupOptions() {
        if(CartManager.orderType == Order.OrderType.PickUp) {
            if(RestaurantStore.getSelectedLocation().curbsideEnabled) {
                curbsideCheckboxLayout.setVisibility(View.VISIBLE);
                if(cart.curbsideEnabled) showCurbsideDetails();
            } else {
                curbsideCheckboxLayout.setVisibility(View.GONE);
            }
        } else {
            curbsideCheckboxLayout.setVisibility(View.GONE);
            resetCurbside();
        }
    }

    /*
    * Updates the order type toggles, the address line and the tip section
    * for the selected order type
    * */
    private void refreshOrderTypeUi() {
        // Totals run first so the delivery fee row and the footer button match the current order
        // type before the sections below are shown or hidden.
        updateTotals();

        // Defaults shared by every type; the branches below then hide or reveal what differs.
        tipLayout.setVisibility(View.VISIBLE);
        tipParent.setVisibility(View.VISIBLE);
        addressText.setVisibility(View.VISIBLE);
        deliveryParent.setVisibility(View.GONE);
        addressText.setTextColor(Color.BLACK);

        if (CartManager.orderType == Order.OrderType.PickUp) {
            deliveryOrderTypeText.setBackgroundColor(Color.WHITE);
            deliveryOrderTypeText.setTextColor(AppTheme.accentColor);
            pickupOrderTypeText.setBackgroundColor(AppTheme.accentColor);
            pickupOrderTypeText.setTextColor(Color.WHITE);
            // Pickup shows the store's own address on the address line.
            addressText.setText(AppUtils.formatAddress(RestaurantStore.getSelectedLocation()));
        } else if (CartManager.orderType == Order.OrderType.Delivery) {
            deliveryParent.setVisibility(View.VISIBLE);
            deliveryCostText.setText(AppUtils.formatCurrency(cart.getDeliveryFee()));
            pickupOrderTypeText.setBackgroundColor(Color.WHITE);
            pickupOrderTypeText.setTextColor(AppTheme.accentColor);
            deliveryOrderTypeText.setTextColor(Color.WHITE);
            deliveryOrderTypeText.setBackgroundColor(AppTheme.accentColor);
            // Delivery without a complete address shows deliveryErrorMessage in red instead of an
            // address.
            if (cart.deliveryAddress == null || !cart.deliveryAddress.isComplete()) {
                addressText.setText(deliveryErrorMessage);
                addressText.setTextColor(Color.RED);
            } else {
                addressText.setText(cart.deliveryAddress.getFormatted(true));
            }
        } else {
            // Neither pickup nor delivery is chosen: both toggles look unselected, and the address
            // and tip sections are hidden.
            deliveryOrderTypeText.setBackgroundColor(Color.WHITE);
            deliveryOrderTypeText.setTextColor(AppTheme.accentColor);
            pickupOrderTypeText.setBackgroundColor(Color.WHITE);
            pickupOrderTypeText.setTextColor(AppTheme.accentColor);
            addressText.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            tipParent.setVisibility(View.GONE);
        }

        // These run last because they depend on the order type just applied; updatePickupOptions
        // resets curbside when the type is not PickUp.
        updatePickupCheckbox();
        updatePickupOptions();
    }

    /**
     * Acts only when the location charges a service fee; the tooltip icon appears only when the
     * fee has a name to show, and its click listener is replaced on each call.
     */
    private void updateServiceFee() {
        if (RestaurantStore.getSelectedLocation().hasServiceFee()) {
            serviceFeeParent.setVisibility(View.VISIBLE);
            serviceFeeToolTip.setVisibility(TextUtils.isEmpty(cart.getServiceFeeName()) ? View.GONE: View.VISIBLE);
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other users of the same drawable resource.
            serviceFeeToolTip.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.black_light_color), PorterDuff.Mode.SRC_IN);
            serviceFeeText.setText(AppUtils.formatCurrency(cart.getServiceFee()));
            serviceFeeToolTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tooltip tooltip = new Tooltip(CartActivity.this, cart.getServiceFeeName());
                    tooltip.show(serviceFeeToolTip, true);
                }
            });
        }
    }

    /**
     * Restores a coupon that is already in the cart after the screen is rebuilt. An invalid coupon
     * puts only its code back in the field and leaves the toggle and the discount row untouched.
     */
    private void updateCouponUi() {
        Coupon coupon = cart.getCoupon();
        if(coupon != null) {
            couponEdit.setText(coupon.getCode());
            if(coupon.isValid()) {
                // setChecked fires the toggle's listener when the state changes from unchecked,
                // which runs applyCoupon and validates the code with the server again.
                couponApplyToggle.setChecked(true);
                couponDiscountParent.setVisibility(View.VISIBLE);
                couponDiscountText.setText("-" + AppUtils.formatCurrency(cart.getDiscountAmount()));
            }
        }
    }

    /**
     * Inflates the cart layout into the base container and binds the views. It must run before the
     * update methods, which read the fields it fills. Views found through footerView live in the
     * list footer; the rest belong to the inflated page.
     */
    private void initViews() {
        LinearLayout base = (LinearLayout) findViewById(R.id.base_container);
        LayoutInflater inflater = getLayoutInflater();
        // The layout must be added before the findViewById calls below, which search the activity
        // hierarchy that now includes it.
        base.addView(inflater.inflate(R.layout.activity_cart, null));
        customTipBackground = findViewById(R.id.custom_tip_bg);
        paymentCardScreen = findViewById(R.id.paymentCardScreenRltv);
        TextView payToLocText = findViewById(R.id.pay_to_loc);
        payToLocText.setText("Pay " + RestaurantStore.getSelectedLocation().getName());

        payToLocText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        TextView addCardText = findViewById(R.id.add_new_card);
        addCardText.setTextColor(AppTheme.accentColor);
        addCardText.setOnClickListener(this);
        TextView cancelCardPayment = findViewById(R.id.cancel_crd_pymnt);
        cancelCardPayment.setOnClickListener(this);

        orderList = (ListView) findViewById(R.id.orderList);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.footer_layout, null, false);
        // Totals, order type, coupon, tips and instructions sit in a footer of the item list, so
        // they scroll after the cart rows.
        orderList.addFooterView(footerView);
        addressText = footerView.findViewById(R.id.address_text_view);
        deliveryOrderTypeText = findViewById(R.id.order_type_delivery);
        pickupOrderTypeText = findViewById(R.id.order_type_pickup);
        pickupConfirmCheckbox = (ImageView) findViewById(R.id.pickup_confirm_checkbox);
        pickupConfirmCheckbox.setColorFilter(AppTheme.accentColor);
        pickupConfirmCheckbox.setOnClickListener(this);
        addressText.setOnClickListener(this);
        curbsideCheckbox = (ImageView) findViewById(R.id.checkboxCurbside);
        curbsideCheckbox.setColorFilter(AppTheme.accentColor);
        curbsideCheckboxLayout = (LinearLayout) findViewById(R.id.llCheckboxCurbside);
        curbsideCheckbox.setOnClickListener(this);
        curbsideCheckboxLayout.setOnClickListener(this);
        curbsideLayout = (LinearLayout) findViewById(R.id.llCurbside);
        curbsideInstructionText = (TextView) findViewById(R.id.tvCurbsideInstruction);
        vehicleColorEdit = (EditText) findViewById(R.id.etVehicleColor);
        vehicleMakeModelEdit = (EditText) findViewById(R.id.etVehicleMakeModel);
        subTotalText = footerView.findViewById(R.id.sub_total_amt);
        totalText = footerView.findViewById(R.id.total_amt);

        scheduleOrderIcon = footerView.findViewById(R.id.schedule_order_icon);
        scheduleOrderText = footerView.findViewById(R.id.schedule_order_textv);
        scheduleOrderButton = footerView.findViewById(R.id.schedule_order_chbutton);
        // OR-ing in the underline flag keeps the paint flags that are already set.
        scheduleOrderButton.setPaintFlags(scheduleOrderButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        deliveryCostText = footerView.findViewById(R.id.deliveryCost);
        taxText = footerView.findViewById(R.id.taxText);
        tipText = footerView.findViewById(R.id.tipText);
        serviceFeeText = footerView.findViewById(R.id.serviceFeeText);
        serviceFeeToolTip = findViewById(R.id.serviceFeeToolTip);
        TextView taxLabel = footerView.findViewById(R.id.taxLabel);
        taxLabel.setText("Taxes:");
        LinearLayout subTotalParent = footerView.findViewById(R.id.subTotalParent);
        deliveryParent = footerView.findViewById(R.id.deliveryParent);
        LinearLayout taxParent = footerView.findViewById(R.id.taxParent);
        serviceFeeParent = footerView.findViewById(R.id.serviceFeeParent);
        tipParent = footerView.findViewById(R.id.tipParent);
        tipTitleText = footerView.findViewById(R.id.tipTitle);
        couponDiscountParent = footerView.findViewById(R.id.couponDiscountParent);
        couponDiscountText = couponDiscountParent.findViewById(R.id.discount_amt);

        LinearLayout applyCouponParent = footerView.findViewById(R.id.apply_coupon_lyt);
        couponEdit = applyCouponParent.findViewById(R.id.coupon_txt);
        couponEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponEdit.setCursorVisible(true);
            }
        });

        couponEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the event unconsumed, so the editor still runs its
                // default action for Done.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                    couponEdit.setCursorVisible(false);

                return false;
            }
        });
        couponApplyToggle = applyCouponParent.findViewById(R.id.couponApplyButton);
        couponApplyToggle.setTextColor(AppTheme.accentColor);
        AppUtils.setOutlinedBackground(context, couponApplyToggle);
        couponApplyToggle.setOnClickListener(this);
        // The toggle drives the coupon state: checking it validates the typed code through
        // applyCoupon, and unchecking it clears the coupon through removeCoupon. Code that calls
        // setChecked on it triggers the same paths.
        couponApplyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    couponEdit.setCursorVisible(false); // Hide the cursor
                    applyCoupon();
                } else {
                    removeCoupon();
                }

            }
        });

        orderInstructionEdit = footerView.findViewById(R.id.orderInstruction);
        // Pan rather than resize, so the focused field stays visible when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The raw input type sets a plain text keyboard without changing how the field itself is
        // displayed.
        orderInstructionEdit.setRawInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL
        );

        tipLayout = footerView.findViewById(R.id.tip_layout);
        noTipText = (TextView) findViewById(R.id.txt_no_tip);
        tip10Text = (TextView) findViewById(R.id.txt_tip_10);
        tip15Text = (TextView) findViewById(R.id.txt_tip_15);
        tip20Text = (TextView) findViewById(R.id.txt_tip_20);
        tipCustomText = (TextView) findViewById(R.id.txt_tip_custom);

        noTipText.setOnClickListener(this);
        tip10Text.setOnClickListener(this);
        tip15Text.setOnClickListener(this);
        tip20Text.setOnClickListener(this);
        tipCustomText.setOnClickListener(this);

        pickupOrderTypeText.setOnClickListener(this);
        deliveryOrderTypeText.setOnClickListener(this);
        // footerButton is the place-order or pay button; its taps reach placeOrder through
        // onClick.
        footerButton.setOnClickListener(this);
        scheduleOrderButton.setOnClickListener(this);
        LinearLayout addItem = (LinearLayout) findViewById(R.id.addAnotherItem);
        addItem.setOnClickListener(this);
    }

    /**
     * Builds a fresh card list with a new adapter each time card payment opens, then reveals the
     * card screen. The Edit/Done label doubles as the delete-mode state: it is compared with
     * R.string.edit to decide which way to switch.
     */
    private void initCardList() {
        cardList = (RecyclerView) findViewById(R.id.cardList);
        editCardListText = (TextView) findViewById(R.id.edit_pymnt_crd_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        cardList.setLayoutManager(layoutManager);
        cardAdapter = new PaymentCardAdapter(context, false);
        cardList.setAdapter(cardAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(cardList.getContext(), layoutManager.getOrientation());
        cardList.addItemDecoration(dividerItemDecoration);
        editCardListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editCardListText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edit))) {
                    editCardListText.setText(getResources().getString(R.string.done));
                    cardAdapter.setShowDelete(true);
                } else {
                    editCardListText.setText(getResources().getString(R.string.edit));
                    cardAdapter.setShowDelete(false);
                }
            }
        });
        paymentCardScreen.setVisibility(View.VISIBLE);

    }

    /**
     * Asks Google Pay whether this device can pay, using the basic request JSON. A null request at
     * either stage returns with googlePayReady false. The answer arrives asynchronously, and an
     * ApiException or a false result leaves the flag unchanged.
     */
    private void checkGooglePayReady() {
        JSONObject paymentRequest = GooglePayRequests.buildBasicPaymentRequest();
        if(paymentRequest == null) {
            googlePayReady = false;
            return;
        }
        final IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(paymentRequest.toString());
        if (request == null) {
            googlePayReady = false;
            return;
        }
        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    boolean result = task.getResult(ApiException.class);
                    if (result) {
                        googlePayReady = true;
                    }
                } catch (ApiException ex) {
                }
            }
        });
    }

    /**
     * Clears the coupon from both the field and the cart, then recalculates the totals and the
     * footer button.
     */
    final void removeCoupon() {
        couponEdit.setText("");
        couponEdit.setClickable(true);
        couponEdit.setCursorVisible(false);
        // If the toggle was checked, this call re-enters removeCoupon through the toggle listener;
        // the nested call finds the toggle already unchecked, so the nesting stops after one
        // level.
        couponApplyToggle.setChecked(false);
        couponDiscountParent.setVisibility(View.GONE);
        cart.resetCoupon();
        updateTotals();
        updatePlaceOrderButton();
    }

    /**
     * Clears the stored vehicle only when curbside is already off, then turns curbside off.
     * Example: with curbside on, a first call keeps the vehicle and disables curbside, and a
     * second call then clears the vehicle.
     */
    private void resetOrderState() {
        if(!cart.curbsideEnabled)
            cart.clearVehicle();
        cart.disableCurbside();
    }

    /**
     * Turns curbside off in the cart, unchecks the box, hides the vehicle section and empties both
     * vehicle fields.
     */
    private void resetCurbside() {
        resetOrderState();
        curbsideCheckbox.setImageResource(R.drawable.ic_check_box_outline_blank);
        curbsideLayout.setVisibility(View.GONE);
        vehicleMakeModelEdit.setText("");
        vehicleColorEdit.setText("");
    }

    private void clearInstruction() {
        cart.setInstructions("");
        orderInstructionEdit.setText("");
    }

    /**
     * Dropping the address and refreshing makes the address line show deliveryErrorMessage in red,
     * so callers set that message first.
     */
    private void clearDeliveryAddress() {
        cart.deliveryAddress = null;
        refreshOrderTypeUi();
    }

    /**
     * Returns every tip option to unselected colors; updateTipSelection then highlights the chosen
     * one.
     */
    public void resetTipColors() {
        noTipText.setBackgroundColor(Color.WHITE);
        tip10Text.setBackgroundColor(Color.WHITE);
        tip15Text.setBackgroundColor(Color.WHITE);
        tip20Text.setBackgroundColor(Color.WHITE);
        tipCustomText.setBackgroundColor(Color.WHITE);
        noTipText.setTextColor(Color.BLACK);
        tip10Text.setTextColor(Color.BLACK);
        tip15Text.setTextColor(Color.BLACK);
        tip20Text.setTextColor(Color.BLACK);
        tipCustomText.setTextColor(Color.BLACK);
    }

    /**
     * Puts every cart item into edit mode; the button label it sets is what toggleEditMode reads
     * to know the current mode.
     */
    void startEditing() {
        cart.setAllItemsEditMode(true);
        editButton.setText("Done");
        cartItemAdapter.notifyDataSetChanged();
    }

    /**
     * Marks curbside as on and refills the vehicle fields from the cart, so details typed earlier
     * reappear after the screen is rebuilt.
     */
    private void showCurbsideDetails() {
        curbsideCheckbox.setImageResource(R.drawable.ic_check_box);
        curbsideLayout.setVisibility(View.VISIBLE);
        curbsideInstructionText.setText(!TextUtils.isEmpty(RestaurantStore.getSelectedLocation().curbsideInstructions) ? RestaurantStore.getSelectedLocation().curbsideInstructions : "");
        if(cart.getVehicle() != null) {
            vehicleMakeModelEdit.setText(cart.getVehicle().getLastName());
            vehicleColorEdit.setText(cart.getVehicle().getFirstName());
        }
    }

    /**
     * index becomes sortOrder, so it holds the 1-based list row, not the index in
     * Session.deliveryAddresses. Choosing an address also forces the order type to Delivery.
     */
    private void setDeliveryAddress(DeliveryAddress address, int index) {
        cart.deliveryAddress = address;
        cart.deliveryAddress.sortOrder = index;
        CartManager.orderType = Order.OrderType.Delivery;
    }

    /**
     * Needs initViews to have run, since it reads footerView and orderList. It also assigns
     * deliveryTypeBackground, which showAddressPopup uses for its vertical position.
     */
    private void applyThemeColors() {
        ImageView addCartImg = (ImageView) findViewById(R.id.add_item_icon);
        addCartImg.setColorFilter(AppTheme.accentColor);
        findViewById(R.id.separator).setBackgroundColor(AppTheme.accentColor);

        deliveryTypeBackground = (LinearLayout) footerView.findViewById(R.id.delivery_type_bg);
        deliveryTypeBackground.setBackgroundColor(AppTheme.accentColor);
        deliveryOrderTypeText.setBackgroundColor(AppTheme.accentColor);
        pickupOrderTypeText.setBackgroundColor(AppTheme.accentColor);
        orderList.setDivider(new ColorDrawable(AppTheme.accentColor));
        orderList.setDividerHeight(1);
        orderInstructionEdit.setBackgroundColor(AppTheme.secondaryColor2);
    }

    /**
     * Opens the saved-address list as a popup. Row 0 does nothing, rows 1 to size select
     * Session.deliveryAddresses at row minus 1, and row size+1 opens AddAddressActivity. Example:
     * with 3 saved addresses, tapping row 2 selects the second address and row 4 opens the add
     * screen.
     */
    private void showAddressPopup(View selectorView) {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.floating_list, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // An outside tap closes the popup and refreshes, so a Delivery choice with no
                // address falls back to the red prompt.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    refreshOrderTypeUi();
                    return true;
                }
                return false;
            }
        });
        ListView groupList = (ListView) popupView.findViewById(R.id.groupList);
        groupList.setAdapter(addressAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == Session.deliveryAddresses.size() + 1) {
                    Intent intent = new Intent(CartActivity.this, AddAddressActivity.class);
                    intent.putExtra("selectedIndex", -1);
                    // The result returns under request code 99, which onActivityResult handles by
                    // selecting the last saved address.
                    startActivityForResult(intent, 99);
                } else if (position > 0) {
                    selectDeliveryAddress(position);
                    popup.dismiss();
                }
            }
        });

        // Shown at the top-start of the window, offset down to the y of the order type row.
        popup.showAtLocation(deliveryOrderTypeText, Gravity.TOP | Gravity.START, 0, Math.round(deliveryTypeBackground.getY()));
    }

    private void updateTitle() {
        // The title is the location name followed by the total item quantity in parentheses, for
        // example the name then " (3) "; the subtitle is the location address.
        setTitles(RestaurantStore.getSelectedLocation().getName() + " (" + cart.getTotalQuantity() + ") ", RestaurantStore.getSelectedLocation().getAddress());
    }

    /**
     * Only ever reveals the delivery row and updates its fee; hiding it for other types is left to
     * refreshOrderTypeUi.
     */
    private void updateDeliveryCost() {
        if (CartManager.orderType == Order.OrderType.Delivery) {
            if (deliveryParent.getVisibility() == View.GONE) deliveryParent.setVisibility(View.VISIBLE);
            deliveryCostText.setText(AppUtils.formatCurrency(cart.getDeliveryFee()));
        }
    }

    /**
     * updateTipSelection recomputes the tip option labels and runs updateTotals again, so the
     * whole footer reflects the changed cart.
     */
    public void refreshCart() {
        updateTotals();
        updateTipSelection();
    }

    /**
     * Takes a 1-based list position and stores that address in the cart at once, then checks it
     * asynchronously. The address is removed again if geocoding fails, if the area check errors,
     * or if the check reports the address as not deliverable. An empty address list only shows an
     * alert.
     */
    void selectDeliveryAddress(int position) {
        String addressInLine;
        if(Session.deliveryAddresses.isEmpty()) {
            AppUtils.createAlert(context, "No delivery address present!", "Please add delivery address to proceed!", "Ok").show();
            return;
        }
        // position minus 1 converts the list row to the list index; for example, row 1 is the
        // first address.
        DeliveryAddress address = Session.deliveryAddresses.get(position - 1);
        setDeliveryAddress(address, position);
        // Prebuilt message, quoting the formatted address, that both error alerts below show.
        addressInLine = getString(R.string.COULD_NOT_CALCULATE_DISTANCE) + "' " + address.getFormatted(false) + " '" + getString(R.string.VERIFY_ADDRESS);
        /*
        * Verify the delivery location is in range
        *  First geocode the formatted address
        *  Then check the location against the delivery area
        *  On error the user is shown an alert and the delivery address is cleared
        *
        * */

        AppUtils.geocodeAddress(context, address.getFormatted(false), new ResultCallback<LatLng>() {

            @Override
            public void onError(String message) {
                // Set before clearDeliveryAddress, because the refresh that follows paints this
                // message into the address line.
                deliveryErrorMessage =  getString(R.string.COULD_NOT_CALCULATE_DISTANCE) +  getString(R.string.VERIFY_ADDRESS);
                clearDeliveryAddress();
                AppUtils.createAlert(context, getString(R.string.DELIVERY_RADIUS_EXCEEDED),
                        addressInLine, "Ok").show();
            }

            @Override
            public void onSuccess(LatLng latLng) {
                cart.checkDeliveryArea(latLng,  new ValidationCallback() {


                    @Override
                    public void onError(String message) {
                        deliveryErrorMessage =  getString(R.string.COULD_NOT_CALCULATE_DISTANCE) +  getString(R.string.VERIFY_ADDRESS);
                        clearDeliveryAddress();
                        AppUtils.createAlert(context, getString(R.string.DELIVERY_RADIUS_EXCEEDED),
                            addressInLine, "Ok").show();
                    }

                    @Override
                    public void onResult(String isNotAvailable) {
                        // The area check answers with a string: "true" in any letter case means
                        // delivery is not available there; any other value, null included, keeps
                        // the address and refreshes the screen.
                        if (Boolean.parseBoolean(isNotAvailable)) {
                            deliveryErrorMessage = getString(R.string.NOT_AVAILABLE_FOR_DELIVERY);
                            clearDeliveryAddress();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(getString(R.string.DELIVERY_RADIUS_EXCEEDED));
                            builder.setMessage(getString(R.string.NOT_AVAILABLE_FOR_DELIVERY));
                            builder.setNegativeButton("Ok", null);
                            builder.show();
                        } else {
                            refreshOrderTypeUi();
                        }
                    }
                });
            }
        });
    }

    /**
     * orderLoaded doubles as the pickup-location confirmation that placeOrder requires when the
     * store has more than one location.
     */
    void togglePickupConfirm() {
        cart.orderLoaded = !cart.orderLoaded;
        updatePickupCheckbox();
    }

    /**
     * Rewrites every amount in the footer from the cart: delivery fee, service fee, subtotal,
     * total, tax, discount, tip title and tip amount, and also the screen title.
     */
    public void updateTotals() {
        updateDeliveryCost();
        updateServiceFee();
        subTotalText.setText(AppUtils.formatCurrency(cart.getSubtotal()));
        totalText.setText(AppUtils.formatCurrency(cart.getTotal()));
        taxText.setText(AppUtils.formatCurrency(cart.getTaxAmount()));
        // The discount text is refreshed only when a coupon exists and gives a discount; the row's
        // visibility is managed by the coupon methods.
        if (cart.getCoupon() != null) {
            if (cart.hasDiscount()) {
                couponDiscountText.setText("-" + AppUtils.formatCurrency(cart.getDiscountAmount()));
            }
        }

        tipTitleText.setText(cart.getTipLabel());
        updateTitle();
        // While the card screen is open the footer shows the pay label; skipping the update keeps
        // it there, and placeOrder relies on that text to take the payment branch.
        if(paymentCardScreen.getVisibility() == View.GONE)
            updatePlaceOrderButton();
        updateTipAmount();
    }

    /*
     *
     *  Validates the order and shows the payment options,
     *  or pays with the selected card once the payment screen is shown
     *
     * */
    void placeOrder() {
        AlertDialog.Builder builder;
        // The footer label picks the mode: text containing "PLACE ORDER" runs the checks below,
        // and any other text pays with the default card.
        if(footerButton.getText().toString().contains("PLACE ORDER")) {
            // Checks run in order and stop at the first failure with an alert: order type chosen,
            // delivery address complete, pickup location confirmed when there are several, then
            // color and make/model for curbside.
            if (CartManager.orderType != Order.OrderType.PickUp && CartManager.orderType != Order.OrderType.Delivery) {
                builder = AppUtils.createAlert(context, "Alert!", "Please select delivery medium to proceed", "Ok");
                builder.show();
                return;
            } else {
                if (CartManager.orderType == Order.OrderType.Delivery) {
                    if (cart.deliveryAddress == null || !cart.deliveryAddress.isComplete()) {
                        builder = AppUtils.createAlert(context, "Alert!", "Please select delivery address to proceed", "Ok");
                        builder.show();
                        return;
                    }
                }
                // Only stores with more than one location ask for pickup confirmation; with a
                // single location, orderLoaded is ignored.
                if (RestaurantStore.getLocationCount() > 1 && CartManager.orderType == Order.OrderType.PickUp) {
                    if (!cart.orderLoaded) {
                        builder = AppUtils.createAlert(context, "Alert!", "Please confirm the Pick Up location", "Ok");
                        builder.show();
                        return;
                    }
                }

                if(cart.curbsideEnabled) {
                    if(TextUtils.isEmpty(vehicleColorEdit.getText().toString())) {
                        builder = AppUtils.createAlert(context, "Alert!", "Please enter vehicle color ", "Ok");
                        builder.show();
                        return;
                    }

                    if(TextUtils.isEmpty(vehicleMakeModelEdit.getText().toString())) {
                        builder = AppUtils.createAlert(context, "Alert!", "Please enter vehicle make and model ", "Ok");
                        builder.show();
                        return;
                    }

                    // Both vehicle fields are known to be filled here, so saveVehicleInfo stores
                    // the vehicle.
                    saveVehicleInfo();
                }

                // A typed code with no discount in the cart stops checkout with a prompt. Apply
                // checks the toggle, whose listener runs applyCoupon, and Remove clears the code.
                // This builder is shown at the end of the method.
                if (couponEdit.getText() != null && !couponEdit.getText().toString().isEmpty() && !cart.hasDiscount()) {
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle("Alert");
                    builder.setMessage(" Coupon code is entered but not applied");
                    builder.setPositiveButton("Apply Coupon", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            couponApplyToggle.setChecked(true);
                        }
                    });
                    builder.setNegativeButton("Remove Coupon", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeCoupon();
                        }
                    });
                } else {
                    // Payment options appear only when no cart item conflicts with the scheduled
                    // time. onClick handles btnDialogCancel, txtGooglePay and txtPayWithCard, and
                    // each of them first dismisses the payment dialog.
                    if(checkScheduleConflicts()) {
                        AppUtils.showPaymentDialog(this, this, googlePayReady);
                    }
                    return;
                }
            }
        } else {
            // The payment branch needs a payment method type other than None and a default card;
            // the card's token is sent with accountPayment true, so the customer id is attached.
            PaymentCard paymentCard = Session.getDefaultCard();
            if(Session.getPaymentMethod().getType() != PaymentMethod.PaymentType.None && paymentCard != null) {
                submitPayment(paymentCard.getToken(), true);
                return;
            } else {
                builder = AppUtils.createAlert(context, "Error", "Please select payment method", "Ok");
                builder.show();
                return;
            }
        }
        // Reached only from the coupon prompt branch; every other path returns earlier.
        builder.show();

    }

    /**
     * Runs on every onResume: it builds new adapters and then replays the cart state into the
     * views (order type, coupon, instruction text, tip), so changes made on other screens show up
     * here.
     */
    public void setupAdapters() {
        // Sets up the address and cart item adapters
        addressAdapter = new AddressSpinnerAdapter(context);
        cartItemAdapter = new CartAdapter(this, new CartAdapter.OnCartItemClickListener() {

            @Override
            public void onItemClick(CartItem order, int index) {
                Intent intent = new Intent(CartActivity.this, ItemDetailActivity.class);
                // The item id and its row index go to ItemDetailActivity.
                intent.putExtra("item_id", order.getItem().getId());
                intent.putExtra("position", index);
                startActivity(intent);
            }
        });
        orderList.setAdapter(cartItemAdapter);
        refreshOrderTypeUi();
        updateCouponUi();
        orderInstructionEdit.setText(cart.getInstructions());
        updateTipSelection();
    }

    /**
     * Replaces this screen with the menu; finish() removes checkout from the back stack.
     */
    public void goToHome() {
        Intent intent = AppTheme.createMenuIntent(getApplicationContext());
        startActivity(intent);
        finish();
    }

    /**
     * A logged out user gets the coupon removed and the login screen opened instead.
     */
    public void applyCoupon() {
        if (ApiClient.isLoggedOut()) {
            removeCoupon();
            goToLogin();
            return;
        }
        // Leading and trailing spaces are dropped before the code is checked and sent.
        String code = couponEdit.getText().toString().trim();

        if (code == null || code.isEmpty()) {
            AppUtils.createAlert(context, "Alert!", "Please enter coupon code to apply", "Ok").show();
            // Unchecking fires the toggle listener, which runs removeCoupon and clears the field
            // and any coupon in the cart.
            couponApplyToggle.setChecked(false);
            return;
        }

        // Validation is against the current subtotal. The dialog and the coupon travel inside
        // CardPaymentCallback, whose tasks dismiss the dialog and apply or reject the coupon on
        // the main thread.
        Coupon coupon = new Coupon(code);
        LoadingDialog dialog = LoadingDialog.show(context, "", false, false, null);
        coupon.validate(cart.getSubtotal(), new CardPaymentCallback(this, dialog, coupon));
    }

    /**
     * Places the order with a payment token. accountPayment_ true (saved card) adds the user's
     * customer id, and false (Google Pay) sends the token alone. On success the cart, instruction
     * and curbside data are cleared and the first returned order id opens PastOrderActivity in
     * place of this screen; on error an alert shows and the cart is kept.
     */
    void submitPayment(String paymentToken, Boolean accountPayment_) {
        if(ApiClient.isLoggedOut()) {
            goToLogin();
            return;
        }
        AlertDialog.Builder builder;
        // Copies the field's current text into the cart so the latest typed instruction is there
        // when the payment object is built.
        saveOrderInstruction();
        JSONObject obj = cart.buildPaymentObject();
        // A null payment object stops the payment with a support alert and a debug log line.
        if (obj == null) {
            builder = AppUtils.createAlert(context, "Alert!", "Something went wrong, please contact support.", "Ok");
            builder.show();
            Log.d("CartCollection", "getParam() returns null");
            return;
        }

        try {
            obj.put("paymentToken", paymentToken);
            if(accountPayment_) {
                obj.put("customerId", AppUser.getCurrent().getCusId());
            }

            // Login is checked again right before the request is sent.
            if(ApiClient.isLoggedOut()) {
                goToLogin();
                return;
            }

            LoadingDialog dialog = LoadingDialog.show(context, "", false, false, null);
            cart.placeOrder(obj, new OrderCallback() {

                @Override
                public void onResult(final ArrayList<String> orderIds, final String error) {
                    // The loading dialog closes on both outcomes before the result is handled.
                    dialog.dismiss();
                    if (error != null) {
                        AlertDialog.Builder builder = AppUtils.createAlert(context, "Error", error, "Ok");
                        builder.show();
                    } else {
                        cart.clearCart();
                        clearInstruction();
                        resetCurbside();
                        // resetCurbside clears the vehicle only when curbside was already off, so
                        // this call also clears it when curbside was on.
                        cart.clearVehicle();
                        Intent intent = new Intent(context, PastOrderActivity.class);
                        // Only the first order id is passed on to the order screen.
                        intent.putExtra("orderId", orderIds.get(0));
                        startActivity(intent);
                        finish();

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Request code 100; onActivityResult refreshes the card list when a card was added.
     */
    void goToAddCard() {
        startActivityForResult(new Intent(this, AddCardDetailActivity.class), 100);
    }
    /**
     * Each option label combines its key with the amount the cart computes for it, through the
     * R.string.tip_label format.
     */
    public void updateTipLabels() {
        noTipText.setText(AppConfig.TIP_NONE);
        tip10Text.setText(getString(R.string.tip_label, AppConfig.TIP_10, AppUtils.formatCurrency(cart.getFeeAmount(AppConfig.TIP_10))));
        tip15Text.setText(getString(R.string.tip_label, AppConfig.TIP_15, AppUtils.formatCurrency(cart.getFeeAmount(AppConfig.TIP_15))));
        tip20Text.setText(getString(R.string.tip_label, AppConfig.TIP_20, AppUtils.formatCurrency(cart.getFeeAmount(AppConfig.TIP_20))));
        tipCustomText.setText(getString(R.string.tip_label, AppConfig.TIP_CUSTOM, AppUtils.formatCurrency(cart.getFeeAmount(AppConfig.TIP_CUSTOM))));
    }

    void finishEditing() {
        cart.setAllItemsEditMode(false);
        editButton.setText("Edit");
        cartItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void toggleEditMode() {
        // The button text is the mode flag: "Edit" means the items are not being edited yet.
        if (editButton.getText().toString().equals("Edit")) {
            startEditing();
        } else {
            finishEditing();
        }
    }

    public void updateTipAmount() {
        // Shows the amount for the tip key currently selected in the cart.
        tipText.setText(AppUtils.formatCurrency(cart.getFeeAmount(cart.getFeeKey())));
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The menu icon becomes a back arrow on this screen.
        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 99 means a new address was added; it is selected at once.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            addressAdapter.notifyDataSetChanged();
            // Selects the last address in the list: with 4 saved addresses, position 4 maps to
            // index 3.
            selectDeliveryAddress(Session.deliveryAddresses.size());
        }

        if (requestCode == 100 && resultCode == RESULT_OK) {

            // cardAdapter exists only after the card screen has been opened once.
            if(cardAdapter != null)
                cardAdapter.notifyDataSetChanged();
        }

        switch (requestCode) {
            case 42:
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        // The Google Pay response nests the gateway token as a JSON string under
                        // paymentMethodData.tokenizationData.token. That string is parsed again,
                        // and its id is submitted as the payment token without a customer id.
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        String paymentJson = paymentData.toJson();
                        try {
                            String paymentToken = new JSONObject(paymentJson)
                                    .getJSONObject("paymentMethodData")
                                    .getJSONObject("tokenizationData")
                                    .getString("token");
                            JSONObject paymentMethod = new JSONObject(paymentToken);
                            submitPayment(paymentMethod.getString("id"), false);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    // A cancelled payment sheet leaves the cart and screen as they were.
                    case Activity.RESULT_CANCELED:
                        break;

                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        break;
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {

        // The branches below each test the view id on their own, with no else. A tap on the
        // address line therefore toggles pickup confirmation and, when the order type is Delivery,
        // also reopens address selection.
        if(v.getId() == R.id.cancel_crd_pymnt) {
            // Restores the place-order label before the card screen is hidden, so the next footer
            // tap validates again instead of paying.
            updatePlaceOrderButton();
            paymentCardScreen.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.pickup_confirm_checkbox || v.getId() == R.id.address_text_view) {
            togglePickupConfirm();
        }

        if (v.getId() == R.id.checkboxCurbside || v.getId() == R.id.llCheckboxCurbside) {
            toggleCurbside();
        }

        if(v.getId() == R.id.add_new_card) {
            Intent gotoAddCard = new Intent(context, AddCardDetailActivity.class);
            startActivityForResult(gotoAddCard, 100);
        }

        if (v.getId() == R.id.addAnotherItem) {
            Intent backHome = AppTheme.createMenuIntent(context);
            startActivity(backHome);
            finish();
        }

        if (v.getId() == R.id.footer_btn) {
            // A signed-in user is required to place an order; without one, the login screen opens.
            if (AppUser.getCurrent() != null) {
                placeOrder();
            } else {
                goToLogin();
            }
        }

        // Choosing delivery preselects TIP_20. If the location has no delivery info, the order
        // type still stays Delivery and the screen is refreshed to show it; otherwise login is
        // required before the saved addresses load and the popup opens.
        if (v.getId() == R.id.order_type_delivery || (CartManager.orderType == Order.OrderType.Delivery && v.getId() == R.id.address_text_view)) {
            CartManager.orderType = Order.OrderType.Delivery;
            cart.setFeeKey(AppConfig.TIP_20);
            updateTipSelection();
            if (RestaurantStore.getSelectedLocation().hasDeliveryInfo() == false) {
                AppUtils.createAlert(context, "Alert!", getString(R.string.DELIVERY_NOT_AVAILABLE), "Ok").show();
                refreshOrderTypeUi();
                return;
            }

            if(ApiClient.isLoggedOut()) {
                goToLogin();
                return;
            }
            Session.loadAddresses();
            showAddressPopup(v);
        }

        if (v.getId() == R.id.order_type_pickup) {
            CartManager.orderType = Order.OrderType.PickUp;
            // Pickup resets the tip to none.
            cart.setFeeKey(AppConfig.TIP_NONE);
            updateTipSelection();
            refreshOrderTypeUi();
        }

        if(v.getId() == R.id.btnDialogCancel) {
            AppUtils.dismissPaymentDialog();
        }

        if(v.getId() == R.id.txtGooglePay) {
            AppUtils.dismissPaymentDialog();
            requestPayment(v);
        }

        // Card payment: without a customer id the user adds a card first. Otherwise the customer
        // data loads, and then, on the main thread, the footer becomes a pay button showing the
        // total and the saved-card list appears.
        if(v.getId() == R.id.txtPayWithCard) {
            AppUtils.dismissPaymentDialog();
            if(ApiClient.isLoggedOut()) {
                goToLogin();
                return;
            }

            if(AppUser.getCurrent().getCusId() == null) {
                goToAddCard();
            } else {
                progressDialog = LoadingDialog.show(context, "", false, false, null);
                PaymentRequests.loadCustomerData(new OrderCallback() {

                    @Override
                    public void onResult(ArrayList<String> orderIds, String error) {
                        // UI work is posted to mainHandler so it runs on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (error == null) {
                                    footerButton.setText(getString(R.string.pay_label, AppUtils.formatCurrency(cart.getTotal())));
                                    initCardList();
                                } else {
                                    AppUtils.createAlert(context, "Error", error, "Ok").show();
                                }
                            }
                        });
                    }
                });
            }
        }

        if(v.getId() == R.id.schedule_order_chbutton) {
            Intent scheduleOrderIntent = new Intent(context, ScheduleOrderActivity.class);
            startActivity(scheduleOrderIntent);
        }
        // Each tip option stores its key in the cart; updateTipSelection then redraws the
        // highlight and the totals.
        if(v.getId() == R.id.txt_no_tip) {
            cart.setFeeKey(AppConfig.TIP_NONE);
            updateTipSelection();

        }
        if(v.getId() == R.id.txt_tip_10) {
            cart.setFeeKey(AppConfig.TIP_10);
            updateTipSelection();
        }
        if(v.getId() == R.id.txt_tip_15) {
            cart.setFeeKey(AppConfig.TIP_15);
            updateTipSelection();
        }
        if(v.getId() == R.id.txt_tip_20) {
            cart.setFeeKey(AppConfig.TIP_20);
            updateTipSelection();
        }
        // Opens the in-page custom tip overlay with the current tip title; the Done listener is
        // set again each time it opens.
        if(v.getId() == R.id.txt_tip_custom) {
            customTipBackground.setVisibility(View.VISIBLE);
            TextView customTipDialogText = (TextView) findViewById(R.id.custom_tip_lbl);
            customTipDialogText.setText(cart.getTipLabel());

            final EditText customTipEdit = (EditText) findViewById(R.id.custom_tip_edt_txt);
            customTipEdit.requestFocus();
            TextView doneTxtView = (TextView) findViewById(R.id.doneTxtVew);

            doneTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double amount;
                    String amountText = customTipEdit.getText().toString();
                    // An empty field just closes the overlay and keeps the current tip.
                    if (!amountText.isEmpty()) {
                        // The amount is rounded to two decimals and stored as the custom tip rate.
                        try {
                            amount = Double.parseDouble(amountText);
                            amount = AppUtils.roundTwo(amount);
                            cart.setFeeKey(AppConfig.TIP_CUSTOM);
                            cart.feeRates.put(AppConfig.TIP_CUSTOM, amount);
                            updateTipSelection();
                        } catch (NumberFormatException e) {
                            // Text that is not a number, such as a lone ".", leaves the tip as it was.
                        }
                    }
                    // The keyboard and the overlay close whether or not the amount was accepted.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    customTipBackground.setVisibility(View.GONE);
                }
            });
            // Asks for the keyboard on the focused amount field when the overlay opens.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(customTipEdit, InputMethodManager.SHOW_IMPLICIT);

        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Order matters: views are bound before the title and theme colors use them, and the
        // payments client must exist before checkGooglePayReady calls isReadyToPay.
        initViews();
        updateTitle();
        setActionBarMode(ActionBarMode.Edit);
        setFooterShown(true);
        applyThemeColors();
        // Default text for the address line until a delivery address is chosen.
        deliveryErrorMessage = getString(R.string.SELECT_DELIVERY_ADDRESS);

        cartBackground.setVisibility(View.GONE);
        cartText.setVisibility(View.GONE);
        // Google Pay runs against the production environment.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build();
        paymentsClient = Wallet.getPaymentsClient(this, walletOptions);
        checkGooglePayReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveOrderInstruction();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the call permission; once it is granted, callIntent dials the
        // location's number.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            } else {
                AppUtils.showToast(context, "Permission denied !");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here brings back changes made on the item, address or schedule screens.
        setupAdapters();
        updateScheduleText();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaves item edit mode whenever the screen is no longer visible, so it reopens in normal
        // mode.
        finishEditing();
    }

    void updatePickupCheckbox() {

        // The pickup confirmation checkbox shows only for pickup at a store with more than one
        // location, checked according to orderLoaded.
        if (RestaurantStore.getLocationCount() > 1 && CartManager.orderType == Order.OrderType.PickUp) {
            pickupConfirmCheckbox.setImageResource(cart.orderLoaded ? R.drawable.ic_check_box : R.drawable.ic_check_box_outline_blank);
            pickupConfirmCheckbox.setVisibility(View.VISIBLE);
        } else {
            pickupConfirmCheckbox.setVisibility(View.GONE);
        }
    }

    public void updatePlaceOrderButton() {
        // Delivery below the minimum disables the footer and shows the missing amount; for
        // example, a getAmountToMinimum of 4.5 gives "You need " plus 4.5 formatted plus " more
        // for delivery". In every other case the button is enabled with the place-order label and
        // total. A location without delivery info also writes DELIVERY_NOT_AVAILABLE into the
        // address line.
        if (CartManager.orderType == Order.OrderType.Delivery) {
            if (RestaurantStore.getSelectedLocation().hasDeliveryInfo()) {
                // Check min order criteria
                double minimum = cart.getAmountToMinimum();
                if (minimum > 0) {
                    footerButton.setText("You need " + AppUtils.formatCurrency(minimum) + " more for delivery");
                    footerButton.setEnabled(false);
                    return;
                }
            } else {
                addressText.setText(getString(R.string.DELIVERY_NOT_AVAILABLE));
            }
        }

        footerButton.setText(getString(R.string.place_order_label, AppUtils.formatCurrency(cart.getTotal())));
        footerButton.setEnabled(true);
    }

    /**
     * Opens the Google Pay sheet; AutoResolveHelper delivers the outcome to onActivityResult under
     * request code 42. A null request JSON or a null request does nothing.
     */
    public void requestPayment(View view) {
        JSONObject paymentDataRequestJson = GooglePayRequests.buildTokenizedPaymentRequest();
        if (paymentDataRequestJson == null) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
        if (request != null) {
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this, 42);
        }
    }

    void updateScheduleText() {
        // A null scheduledTime means as soon as possible; any other time is shown formatted with a
        // calendar icon.
        scheduleOrderIcon.setImageResource(cart.scheduledTime == null ? R.drawable.time: R.drawable.calendar );
        scheduleOrderText.setText(cart.scheduledTime == null ? "As soon as possible" :  BusinessHours.formatDateTime(cart.scheduledTime));
    }

    /**
     * Highlights the option that matches the cart's fee key; an unknown key leaves none
     * highlighted. It ends with updateTotals, so callers also get refreshed amounts.
     */
    public void updateTipSelection() {
        updateTipLabels();
        resetTipColors();
        String tipKey = cart.getFeeKey();
        if(tipKey.equals(AppConfig.TIP_NONE)) {
            noTipText.setBackgroundColor(AppTheme.accentColor);
            noTipText.setTextColor(Color.WHITE);
        } else if(tipKey.equals(AppConfig.TIP_10)) {
            tip10Text.setBackgroundColor(AppTheme.accentColor);
            tip10Text.setTextColor(Color.WHITE);
        } else if(tipKey.equals(AppConfig.TIP_15)) {
            tip15Text.setBackgroundColor(AppTheme.accentColor);
            tip15Text.setTextColor(Color.WHITE);
        } else if(tipKey.equals(AppConfig.TIP_20)) {
            tip20Text.setBackgroundColor(AppTheme.accentColor);
            tip20Text.setTextColor(Color.WHITE);
        } else if(tipKey.equals(AppConfig.TIP_CUSTOM)) {
            tipCustomText.setBackgroundColor(AppTheme.accentColor);
            tipCustomText.setTextColor(Color.WHITE);
            tipCustomText.setText(getString(R.string.tip_label, AppConfig.TIP_CUSTOM, AppUtils.formatCurrency(cart.getFeeAmount(AppConfig.TIP_CUSTOM))));
        }
        updateTipAmount();
        updateTotals();
    }

    /**
     * Checks each cart item against the scheduled time (null for as soon as possible) and stops at
     * the first conflict, showing its message with a button to reschedule. Returns true only when
     * no item reports a conflict.
     */
    boolean checkScheduleConflicts() {
        for(CartItem item : cart.items) {
            String conflict = item.getItem().getUnavailableMessage(cart.scheduledTime);
            if(conflict != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Alert");
                builder.setMessage(conflict);
                builder.setPositiveButton("Schedule", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent scheduleIntent = new Intent(context, ScheduleOrderActivity.class);
                        startActivity(scheduleIntent);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                return false;
            }
        }
        return true;
    }
}
