/*
 * Account screen with a fixed list of account rows and a sign-in or sign-out button. onResume
 * refreshes the customer data and addresses when a user is signed in, then relabels the button.
 * That label decides what a tap on the button does. The Edit action bar mode switches the adapter
 * in and out of edit mode through onEditStart and onEditEnd.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.wl.pastorder.PastOrderActivity;

import app.adapter.MyAccountAdapter;
import app.api.AppUtils;
import app.api.PaymentRequests;
import app.callback.OrderCallback;
import app.order.AppUser;
import app.order.Session;
import app.theme.AppConfig;
import app.theme.AppTheme;

import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyAccountActivity extends BaseActivity {

    Button signInButton;
    ListView accountList;
    MyAccountAdapter accountAdapter;

    /**
     * Posts the customer-data callback onto the main thread so it can touch views.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The array order sets each row's position. The click handler finds rows with indexOf, so
     * reordering the array keeps each action tied to its row.
     */
    private String[] accountItems = new String[]{
        AppConfig.ACCOUNT_INFO,
        AppConfig.EDIT_PROFILE,
        AppConfig.ORDER_HISTORY,
        AppConfig.ADDRESSES,
        AppConfig.PAYMENT_CARDS,
        AppConfig.PUSH_NOTIFICATIONS,
        AppConfig.PRIVACY_POLICY,
        AppConfig.TERMS_OF_SERVICE
    };

    private void setupAccountList() {
        signInButton = (Button) findViewById(R.id.login_btn);
        signInButton.setOnClickListener(this);
        signInButton.setBackgroundColor(AppTheme.accentColor);

        accountList = (ListView) findViewById(R.id.my_account);

        final List<String> labels = Arrays.asList(accountItems);
        accountAdapter = new MyAccountAdapter(context, labels);
        accountList.setAdapter(accountAdapter);

        // The account info and push notification rows have no branch either, so taps on them do
        // nothing.
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The addresses row, like the payment cards row, holds its own list and has no
                // action here.
                if (position == labels.indexOf(AppConfig.EDIT_PROFILE)) {
                    openEditProfile();
                } else if (position == labels.indexOf(AppConfig.ORDER_HISTORY)) {
                    startActivity(new Intent(context, PastOrderActivity.class));
                } else if (position == labels.indexOf(AppConfig.PAYMENT_CARDS)) {
                    // the payment cards entry has no action here
                } else if (position == labels.indexOf(AppConfig.PRIVACY_POLICY)) {
                    openPrivacyPolicy();
                } else if (position == labels.indexOf(AppConfig.TERMS_OF_SERVICE)) {
                    openTermsOfService();
                }
            }
        });
    }

    /**
     * Needs a signed-in user, which onResume checks first, and returns early when there is no
     * customer ID. Even when an error alert is shown, the list and the button are still refreshed.
     */
    private void refreshProfile() {
        if (AppUser.getCurrent().getCusId() == null) return;

        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", false, false, null);
        PaymentRequests.loadCustomerData(new OrderCallback() {
            @Override public void onResult(ArrayList<String> items, final String error) {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        loadingDialog.dismiss();

                        if (error != null) {
                            AppUtils.createAlert(context, "Error!", error, "Ok").show();
                        }

                        accountAdapter.notifyDataSetChanged();
                        updateSignInButton();
                    }
                });
            }
        });
    }

    void onSignInClicked() {
        // Compares against the labels that updateSignInButton sets. "SIGN IN" opens the login
        // screen with comingFrom set to "MyAccount"; any other label logs out, clears the stored
        // cards and relabels the button.
        if (signInButton.getText().toString().equalsIgnoreCase("SIGN IN")) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("comingFrom", "MyAccount");
            startActivity(intent);
        } else {
            Session.logOut();
            Session.clearPaymentCards();
            updateSignInButton();
        }
    }

    void openEditProfile() {
        if (AppUser.getCurrent() != null) {
            startActivity(new Intent(MyAccountActivity.this, EditProfileActivity.class));
        }
    }

    void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.URL_POLICY_OF_PRIVACY)));
        startActivity(intent);
    }

    void openTermsOfService() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.URL_TERMS_OF_SERVICES)));
        startActivity(intent);
    }

    @Override
    public void onEditEnd() {
        // Leaves edit mode by passing false with the same list of labels.
        accountAdapter.setItems(false, Arrays.asList(accountItems));
    }

    @Override
    public void onEditStart() {
        // Enters edit mode by passing true with the same list of labels.
        accountAdapter.setItems(true, Arrays.asList(accountItems));
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.login_btn) {
            onSignInClicked();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer00base);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);
        stub.setLayoutResource(R.layout.my_account_screen);
        stub.inflate();

        setupNavigation((ListView) findViewById(R.id.left_drawer), "MyAccount");
        setupAccountList();

        setActionBarMode(ActionBarMode.Edit);
    }

    @Override protected void onResume() {
        super.onResume();

        // Customer data and addresses load only for a signed-in user; the button label updates
        // either way.
        if (AppUser.getCurrent() != null) {
            refreshProfile();
            Session.loadAddresses();
        }

        updateSignInButton();
    }

    public void updateSignInButton() {
        signInButton.setText(AppUser.getCurrent() == null ? "SIGN IN" : "SIGN OUT");
        accountAdapter.notifyDataSetChanged();
    }

    public void openPaymentCards() {
        startActivity(new Intent(context, PaymentCardListActivity.class));
    }

}
