/*
 * Takes card details from a Stripe card widget, turns them into a Stripe token and stores that
 * token for the user through PaymentRequests.saveCard. The footer button calls submitCard, which
 * validates the card, needs a publishable key from Session, shows a loading dialog and asks Stripe
 * for a token. On success saveCardToken sends the token id, and the result is posted back through
 * the main-thread handler, which finishes with RESULT_OK or shows the error. The progressDialog
 * field links these steps, and each path after it is shown dismisses it. Pressing back finishes
 * with RESULT_CANCELED.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;

import app.api.ApiClient;
import app.api.AppUtils;
import app.api.PaymentRequests;
import app.callback.OrderCallback;
import app.order.Session;
import app.checkout.model.PaymentMethod;
import app.theme.AppConfig;
import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

public class AddCardDetailActivity extends BaseActivity {

    CardMultilineWidget cardWidget;
    LoadingDialog progressDialog;
    /**
     * Bound to the main looper so the saveCard callback can update the UI whichever thread calls
     * it.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private void openLogin() {
        Intent intent = new Intent(AddCardDetailActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    void submitCard() {

        Card cardToSave = cardWidget.getCard();
        // The widget returns null when its input is incomplete, and validateCard catches numbers,
        // dates or codes that do not pass Stripe's checks.
        if (cardToSave == null || !cardToSave.validateCard()) {
            AppUtils.createAlert(context, "Alert", AppConfig.cardInvalidMessage, "Ok").show();
            return;
        }

        String stripePublishKey = Session.getStripePublishableKey();
        // Without a publishable key no Stripe client can be built, so the flow stops before any
        // dialog is shown.
        if(stripePublishKey == null){
            AppUtils.createAlert(context, "Alert", "This action could not be complete.", "Ok").show();
            System.out.println(context.getClass().getSimpleName() + ": Stripe publish key is null");
            return;
        }

        progressDialog = LoadingDialog.show(context, "", false, false, null);

        Stripe stripe = new Stripe(context, stripePublishKey);

        stripe.createCardToken(cardToSave, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token token) {

                // The payment type is set to Card before the token is saved, so it stays Card even
                // if saving the token later fails.
                Session.getPaymentMethod().setType(PaymentMethod.PaymentType.Card);
                saveCardToken(token.getId());
            }

            @Override
            public void onError(Exception error) {
                progressDialog.dismiss();
                AppUtils.createAlert(context, "Error", error.getLocalizedMessage(), "Ok").show();
            }
        });
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDialogOk) {
            AppUtils.dismissPaymentDialog();
        }

        if (v.getId() == R.id.footer_btn) {
            submitCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Add Card Detail", null);
        setActionBarMode(ActionBarMode.None);
        setupViews();
    }

    /**
     * Runs from Stripe's success callback with the dialog still showing; each branch dismisses it
     * before opening login, alerting or finishing.
     */
    public void saveCardToken(String tokenId){

        // If the user logged out while the token was being created, the token is not sent and
        // login is opened instead.
        if(ApiClient.isLoggedOut()){
            progressDialog.dismiss();
            openLogin();

        } else {

            PaymentRequests.saveCard(context, tokenId, new OrderCallback() {
                @Override
                public void onResult(ArrayList<String> values, String error) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (error != null) {
                                AppUtils.createAlert(context, "Error!", error, "Ok").show();

                            } else {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    public void setupViews() {

        LinearLayout base_container = (LinearLayout) findViewById(R.id.base_container);
        base_container.addView(getLayoutInflater().inflate(R.layout.add_card_detail_screen, null));

        cardWidget = (CardMultilineWidget) findViewById(R.id.cardInputWidget);

        footerButton.setText(getResources().getString(R.string.saveProfile));
        footerButton.setOnClickListener(this);
    }
}
