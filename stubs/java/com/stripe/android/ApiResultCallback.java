// Stand-in for com.stripe.android.ApiResultCallback (stripe-android, whose closure is not served on
// this machine).
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
