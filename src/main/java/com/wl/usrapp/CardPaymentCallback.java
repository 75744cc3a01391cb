/*
 * Carries the result of a coupon validation back to the main thread: an error becomes a
 * PaymentErrorTask and a success a PaymentSuccessTask, each posted to CartActivity's mainHandler
 * along with this object's dialog and coupon.
 */
package com.wl.usrapp;

import app.api.ResponseCallback;
import app.order.Coupon;

import lib.progress.LoadingDialog;

import org.json.JSONObject;

class CardPaymentCallback implements ResponseCallback<JSONObject>  {

    final LoadingDialog progressDialog;
    final Coupon coupon;
    final CartActivity cartActivity;


    CardPaymentCallback(CartActivity cartActivity_, LoadingDialog dialog, Coupon coupon_) {
        cartActivity = cartActivity_;
        progressDialog = dialog;
        coupon = coupon_;
    }

    @Override
    public void onError(String message, final String statusCode) {
        cartActivity.mainHandler.post(new PaymentErrorTask(this, message, statusCode));
    }

    @Override
    public void onSuccess(final JSONObject obj) {
        cartActivity.mainHandler.post(new PaymentSuccessTask(this, obj));
    }
}
