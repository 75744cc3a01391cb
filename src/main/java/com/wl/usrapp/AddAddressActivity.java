/*
 * Collects a delivery address in a form and stores it in the current user's delivery address list
 * on the Parse backend, either as a new entry or as a replacement for an existing one. onCreate
 * reads the "selectedIndex" extra, and setupViews builds the form and prefills it from
 * Session.deliveryAddresses when editing. The footer button goes through onClick to validateFields
 * and then saveAddress, which edits the user's JSON array and saves it in the background. The
 * state field is filled from a dropdown popup that lists AppConfig.stateNames and writes the
 * AppConfig.stateCodes entry at the same position. On a successful save the Session copy is
 * updated, the result is set to RESULT_OK and the activity finishes.
 */
package com.wl.usrapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.parse.ParseException;
import com.parse.SaveCallback;

import app.api.ApiClient;
import app.api.AppUtils;
import app.order.AppUser;
import app.order.CartManager;
import app.order.Session;
import app.checkout.model.DeliveryAddress;
import app.theme.AppConfig;
import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity {

    EditText nameText, phoneText, addressLine1, addressLine2, cityText, zipcodeText, stateText;
    ArrayAdapter<String> stateAdapter;
    /**
     * Holds the state dropdown only while it is meant to be open; every dismiss path sets it back
     * to null so the next tap builds a fresh popup.
     */
    PopupWindow statePopup = null;
    /**
     * -1 means a new address is being added; any other value is an index into both
     * Session.deliveryAddresses and the user's stored JSON array, which must line up.
     */
    int selectedIndex = -1;

    public String validateFields() {

        String errorMessage = null;

        if (nameText.getText().toString().isEmpty()) {
            errorMessage = AppConfig.nameRequiredMessage;

        } else if (phoneText.getText().toString().isEmpty()) {
            errorMessage = AppConfig.phoneRequiredMessage;

        } else if (addressLine1.getText().toString().isEmpty()) {
            errorMessage = AppConfig.addressRequiredMessage;

        } else if (cityText.getText().toString().isEmpty()) {
            errorMessage = AppConfig.cityRequiredMessage;

        } else if (stateText.getText().toString().isEmpty()) {
            errorMessage = AppConfig.stateRequiredMessage;

        } else if (zipcodeText.getText().toString().isEmpty()) {
            errorMessage = AppConfig.zipRequiredMessage;
        }

        return errorMessage;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDialogOk) {
            // The OK button of the shared payment dialog can reach this listener, so it is closed
            // here.
            AppUtils.dismissPaymentDialog();
        }
        if (v.getId() == R.id.footer_btn) {
            String errorMessage = validateFields();
            Context context = v.getContext();
            // A non-null message means validation failed, so nothing is sent and only the alert is
            // shown.
            if (errorMessage != null) {
                AppUtils.createAlert(context, "Alert", errorMessage, "Ok").show();

            } else {
                saveAddress(context);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Add Delivery Address", null);
        setActionBarMode(ActionBarMode.None);
        // Without the extra the default -1 puts the screen in add mode.
        selectedIndex = getIntent().getIntExtra("selectedIndex", -1);
        setupViews();
    }


    /**
     * Works as a toggle: if a popup reference exists and is showing it is closed; if a reference
     * exists but is not showing nothing happens; otherwise a new popup is built and shown under
     * the state field.
     */
    public void showPopUp(View v) {
        if (statePopup != null) {
            if (statePopup.isShowing()) {
                statePopup.dismiss();
                statePopup = null;
            }

        } else {
            LayoutInflater m = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View popView = m.inflate(R.layout.floating_list, null);

            Display disp = getWindowManager().getDefaultDisplay();
            int width = disp.getWidth();

            int height = disp.getHeight();
            // Long lists get a fixed half-screen height so the list scrolls; for example on a 1080
            // by 1920 display the popup is 720 wide and 960 tall, while five or fewer states just
            // wrap their content.
            if (AppConfig.stateNames.length > 5) {
                statePopup = new PopupWindow(popView, (int) (width / 1.5), height / 2);
            } else {
                statePopup = new PopupWindow(popView, (int) (width / 1.5), WindowManager.LayoutParams.WRAP_CONTENT);

            }

            statePopup.update();
            // A touch outside the popup closes it and clears the reference, so the next tap on the
            // state field opens it again instead of hitting the toggle branch.
            statePopup.setTouchInterceptor(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        statePopup.dismiss();
                        statePopup = null;
                        return true;

                    } else return false;
                }
            });
            // Outside-touchable mode is what lets the interceptor above receive ACTION_OUTSIDE
            // events.
            statePopup.setOutsideTouchable(true);
            statePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            statePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            ListView lstgroup = (ListView) popView.findViewById(R.id.groupList);
            lstgroup.setAdapter(stateAdapter);
            lstgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    statePopup.dismiss();
                    statePopup = null;
                    // The list shows names but the field receives the code at the same position,
                    // so stateNames and stateCodes must be parallel arrays of equal length.
                    stateText.setText(AppConfig.stateCodes[position]);
                }
            });

            statePopup.showAsDropDown(stateText, 0, 0);
        }
    }

    public void setupViews() {


        LinearLayout base_container = (LinearLayout) findViewById(R.id.base_container);
        // The form is added into the base container first, so the findViewById calls below can
        // find its fields.
        base_container.addView(getLayoutInflater().inflate(R.layout.activity_add_address, null));

        nameText = (EditText) findViewById(R.id.nameText);
        phoneText = (EditText) findViewById(R.id.phoneText);

        // The country-code constructor of PhoneNumberFormattingTextWatcher exists only from API
        // 21; older devices format by the default locale instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phoneText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        } else {
            phoneText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        addressLine1 = (EditText) findViewById(R.id.addressLine1);
        addressLine2 = (EditText) findViewById(R.id.addressLine2);
        cityText = (EditText) findViewById(R.id.cityText);
        zipcodeText = (EditText) findViewById(R.id.zipcodeText);
        stateText = (EditText) findViewById(R.id.stateText);
        stateAdapter = new ArrayAdapter<String>(AddAddressActivity.this, R.layout.state, R.id.stateText, AppConfig.stateNames);


        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The soft keyboard is hidden first so it does not cover the dropdown.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showPopUp(v);
            }
        });

        footerButton.setText(selectedIndex == -1 ? "Save" : "Update");
        footerButton.setOnClickListener(this);

        if (selectedIndex != -1) {
            populateFields();
        }
    }

    /**
     * Requires selectedIndex to be a valid position in Session.deliveryAddresses; the phone text
     * passes through the formatting watcher added in setupViews.
     */
    void populateFields() {

        DeliveryAddress deliveryAddress = Session.deliveryAddresses.get(selectedIndex);
        nameText.setText(deliveryAddress.getName());
        addressLine1.setText(deliveryAddress.getAddLine1());
        addressLine2.setText(deliveryAddress.getAddLine2());
        cityText.setText(deliveryAddress.getCity());
        stateText.setText(deliveryAddress.getState());
        zipcodeText.setText(deliveryAddress.getZipCode());
        phoneText.setText(deliveryAddress.getPhoneNumber());
    }

    void saveAddress(Context context) {

        // A logged-out user is sent to login and nothing is changed or saved.
        if (ApiClient.isLoggedOut()) {
            Intent intent = new Intent(AddAddressActivity.this, LoginActivity.class);
            startActivity(intent);

        } else {

            // When editing, drop the old entry first; the edited one is appended below
            if (selectedIndex != -1) {
                try {
                    JSONArray addresses = AppUser.getCurrent().getDeliveryAddress();
                    // The user object is changed before the new entry is built. If the save later
                    // fails, the change is reverted.
                    addresses = AppUtils.removeJsonItem(addresses, selectedIndex);
                    AppUser.getCurrent().setDeliveryAddress(addresses);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.createAlert(context, "", "This operation could not be completed", "Ok").show();
                    return;
                }
            }

            // Values are trimmed here, so the stored address never keeps leading or trailing
            // spaces.
            String name = nameText.getText().toString().trim();
            String phoneNumber = phoneText.getText().toString().trim();
            String addLine1 = addressLine1.getText().toString().trim();
            String addLine2 = addressLine2.getText().toString().trim();
            String city = cityText.getText().toString().trim();
            String state = stateText.getText().toString().trim();
            String zipcode = zipcodeText.getText().toString().trim();


            final DeliveryAddress deliveryAddress = new DeliveryAddress(name, phoneNumber, addLine1, addLine2, city, state, zipcode);
            JSONObject jsonObject = deliveryAddress.toJson();
            // If the address cannot be turned into JSON, no save is attempted and no dialog is
            // shown.
            if (jsonObject != null) {

                AppUser user = AppUser.getCurrent();

                // The loading dialog cannot be cancelled, so the user waits for the save callback,
                // which always dismisses it.
                final LoadingDialog progressDialog = LoadingDialog.show(context, "", false, false, null);

                // The first address for a user needs a new array, since there is no list yet.
                if (user.getDeliveryAddress() == null) {
                    JSONArray addresses = new JSONArray();
                    addresses.put(jsonObject);
                    user.setDeliveryAddress(addresses);

                } else {
                    // When editing, this array already lacks the old entry, so the edited address
                    // lands last: editing index 1 of [A, B, C] stores [A, C, B'].
                    JSONArray addresses = user.getDeliveryAddress();
                    addresses.put(jsonObject);
                    user.setDeliveryAddress(addresses);
                }

                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressDialog.dismiss();

                        if (e != null) {
                            // The unsaved change is undone, so another Save starts from the
                            // stored addresses.
                            user.revert("deliveryAddress");
                            AppUtils.createAlert(context, "Error", e.getLocalizedMessage(), "Ok").show();
                            // An invalid session token also clears the local session, beyond
                            // showing the error.
                            if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                                Session.logOut();
                            }

                        } else {

                            // A new address is added to Session and becomes the cart's delivery
                            // address; an edit instead calls Session.reinsertAddress with the
                            // edited index.
                            if (selectedIndex == -1) {
                                Session.addAddress(deliveryAddress);
                                CartManager.getInstance().deliveryAddress = deliveryAddress;

                            } else {
                                Session.reinsertAddress(selectedIndex);
                            }

                            AddAddressActivity.this.setResult(RESULT_OK);
                            AddAddressActivity.this.finish();
                        }
                    }
                });
            }
        }
    }
}
