// Stand-in for com.google.android.gms.wallet.AutoResolveHelper (play-services-wallet, not served on
// this machine): hands the outcome of a payment task back to the activity's onActivityResult, as
// the Google Pay sheet does: RESULT_OK with the PaymentData, RESULT_CANCELED when the request was
// cancelled, RESULT_ERROR with the Status otherwise.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<PaymentData>() {
            @Override
            public void onComplete(Task<PaymentData> completed) {
                Intent data = new Intent();
                int resultCode;
                if (completed.isSuccessful()) {
                    completed.getResult().putIntoIntent(data);
                    resultCode = Activity.RESULT_OK;
                } else {
                    Exception e = completed.getException();
                    Status status = e instanceof ApiException
                            ? new Status(((ApiException) e).getStatusCode(), ((ApiException) e).getStatusMessage())
                            : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e));
                    data.putExtra(EXTRA_STATUS, status);
                    resultCode = status.getStatusCode() == CommonStatusCodes.CANCELED ? Activity.RESULT_CANCELED : RESULT_ERROR;
                }
                // The result is handed over at once by calling onActivityResult, unlike the
                // library, which starts the payment sheet and returns its result later.
                deliverResult(activity, requestCode, resultCode, data);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data != null ? (Status) data.getParcelableExtra(EXTRA_STATUS) : null;
    }

    /** The result reaches the activity's own (protected) onActivityResult, as a finished sheet's does. */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
