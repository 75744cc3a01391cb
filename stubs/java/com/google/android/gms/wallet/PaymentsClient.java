// Stand-in for com.google.android.gms.wallet.PaymentsClient (play-services-wallet, not served on
// this machine). There is no Google Pay here: readiness answers false and a payment request ends
// cancelled, unless a test's own call sets an answer with the *ForTesting setters.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PaymentsClient {
    private static boolean readyToPayForTesting = false;
    private static PaymentData paymentDataForTesting = null;

    PaymentsClient() {
    }

    /** Test hook: the answer isReadyToPay gives (false unless a test sets it). */
    public static void setReadyToPayForTesting(boolean ready) {
        readyToPayForTesting = ready;
    }

    /** Test hook: the payment data a payment request ends with (null = the request is cancelled). */
    public static void setPaymentDataForTesting(PaymentData paymentData) {
        paymentDataForTesting = paymentData;
    }

    /**
     * This ignores the request and answers the test's flag, unlike the library, which asks Google
     * Play services.
     */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        source.setResult(readyToPayForTesting);
        return source.getTask();
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        TaskCompletionSource<PaymentData> source = new TaskCompletionSource<>();
        if (paymentDataForTesting != null) {
            source.setResult(paymentDataForTesting);
        } else {
            source.setException(new ApiException(new Status(CommonStatusCodes.CANCELED,
                    "Google Pay is not available on this device")));
        }
        return source.getTask();
    }
}
