/*
 * Starts the app: loads all store locations for the app id, then the selected location's menu,
 * then opens the store search when there is more than one location or MainActivity otherwise. When
 * launched from an order notification it also opens that order's past-order screen on top. A load
 * failure shows a dialog that either retries or ends the process.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.wl.pastorder.PastOrderActivity;

import app.api.AppUtils;
import app.api.PaymentRequests;
import app.callback.OrderCallback;
import app.order.RestaurantStore;
import app.theme.AppConfig;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

public class SplashActivity extends Activity {

    private Context context;

    // Handler
    Handler handler = new Handler(Looper.getMainLooper());

    private boolean fromNotification;
    private String orderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        if(intent != null){
            // Only extras with isOrderNotification true take the order id; otherwise
            // fromNotification stays false.
            if(intent.getExtras() != null){
                Bundle extras = intent.getExtras();
                String notificationOrderId = extras.getString("orderId");
                boolean isOrderNotification = extras.getBoolean("isOrderNotification");

                // Handle for order notification
                if(isOrderNotification){
                    fromNotification = true;
                    orderId = notificationOrderId;
                }
            }
        }
        // Start initialization
        startLoading();
    }

    /*
     * ==================================================================
     * Actions
     * ==================================================================
     */
    void startLoading(){
        // Start Initialization here
        PaymentRequests.loadAllLocations(RestaurantStore.getAppId(), new OrderCallback() {
            @Override
            public void onResult(ArrayList<String> result, final String errorMsg) {
                // The result is handled through a main-looper handler, so the dialogs and
                // navigation run on the UI thread whichever thread delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(errorMsg != null) {
                            // A network error offers Try Again, which reruns the whole load, or
                            // Close App; any other error's only button exits the process.
                            if (!errorMsg.equals(AppConfig.NETWORK_ERROR)) {
                                AppUtils.createAlertWithListener(context, "Error!", errorMsg, "Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                System.exit(1);
                                            }
                                        }).show();
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setTitle("Error!");
                                alertDialogBuilder.setMessage(errorMsg);
                                alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startLoading();
                                    }
                                });
                                alertDialogBuilder.setNegativeButton("Close App", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        System.exit(1);
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }else{
                            // If no error then load the menu of the selected location
                            loadMenuAndOpen();
                        }
                    }
                });
            }
        });
    }

    void openPastOrder(String orderId){
        // Go to Past Order Activity
        Intent intent = new Intent(this, PastOrderActivity.class);
        // Passes the notification flag and order id on to the order screen.
        intent.putExtra("isOrderNotification", true);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        finish();
    }
    void openHome(){
        Intent intent;
        // More than one location means the user must pick one; with one or none MainActivity opens
        // directly. finish removes the splash from the back stack.
        if(RestaurantStore.getLocationCount() > 1)
            intent = new Intent(context, SearchLocationActivity.class);
        else
            intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    void loadMenuAndOpen(){
        // Depends on startLoading having succeeded and RestaurantStore having a selected location;
        // a menu error shows an alert and the app stays on the splash.
        RestaurantStore.getSelectedLocation().loadMenu(new OrderCallback() {
            @Override
            public void onResult(ArrayList<String> result, String errorMsg) {
                if(errorMsg != null) {
                    AppUtils.createAlert(context, "Error", errorMsg, "Ok").show();
                }else{
                    openHome();
                    // Home starts first and the past order second, so the order screen ends up on
                    // top with home beneath it.
                    if(fromNotification)
                        openPastOrder(orderId);
                }
            }
        });
    }

}
