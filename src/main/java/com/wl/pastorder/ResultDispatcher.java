/*
 * Runs on the main thread: a non-null msg shows an error alert and stops, otherwise the listener's
 * stored order is reordered through PastOrderActivity.
 */
package com.wl.pastorder;

import app.api.AppUtils;

class ResultDispatcher implements Runnable {
    final ResultCallback callback;
    final String msg;

    ResultDispatcher(ResultCallback callback, String msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void run() {
        if(msg != null) {
            AppUtils.createAlert(callback.listener.context, "Error", msg, "Ok").show();
            return;
        }

        callback.listener.activity.reorder(callback.listener.order);
    }
}
