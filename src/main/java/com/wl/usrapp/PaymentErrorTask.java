/*
 * Runs on the main thread when coupon validation fails. It closes the loading dialog, marks the
 * coupon invalid, removes it from the screen and the cart, and shows the coupon's error text;
 * status code 209 also logs the session out.
 */
package com.wl.usrapp;

import app.api.AppUtils;
import app.order.Session;

class PaymentErrorTask implements Runnable {
    final CardPaymentCallback callback;
    final String message;
    final String code;

    PaymentErrorTask(CardPaymentCallback callback_, String message_, String code_) {
        callback = callback_;
        message = message_;
        code = code_;
    }

    @Override
    public void run() {
        callback.progressDialog.dismiss();
        callback.coupon.markInvalid(message);
        callback.cartActivity.removeCoupon();
        AppUtils.createAlert(callback.cartActivity.context, "Alert!", callback.coupon.getErrorMessage(), "Ok").show();
        if (Integer.parseInt(code) == 209) {
            Session.logOut();
        }

    }
}
