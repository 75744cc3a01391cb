/*
 * Runs on the main thread when coupon validation answers. The response is applied to the coupon: a
 * coupon that ends up valid is put into the cart, with its discount shown and the totals
 * recalculated; one that does not is removed and its error text is shown in an alert.
 */
package com.wl.usrapp;

import android.view.View;

import app.api.AppUtils;

import org.json.JSONObject;

class PaymentSuccessTask implements Runnable {
    final CardPaymentCallback callback;
    final JSONObject response;

    PaymentSuccessTask(CardPaymentCallback callback_, JSONObject response_) {
        callback = callback_;
        response = response_;
    }

    @Override
    public void run() {
        callback.progressDialog.dismiss();
        callback.coupon.applyValidation(response);
        if (callback.coupon.isValid()) {
            callback.cartActivity.cart.applyCoupon(callback.coupon);
            callback.cartActivity.couponDiscountParent.setVisibility(View.VISIBLE);
            callback.cartActivity.couponDiscountText.setText("-" + AppUtils.formatCurrency(callback.cartActivity.cart.getDiscountAmount()));
            callback.cartActivity.updateTotals();

        } else {
            callback.cartActivity.removeCoupon();
            AppUtils.createAlert(callback.cartActivity.context, "Alert!", callback.coupon.getErrorMessage(), "Ok").show();
        }
    }
}
