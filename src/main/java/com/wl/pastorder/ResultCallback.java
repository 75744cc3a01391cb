/*
 * Receives the location-change result and posts a ResultDispatcher to the main looper, so its
 * alert or reorder runs on the UI thread; locIds is ignored.
 */
package com.wl.pastorder;

import android.os.Handler;
import android.os.Looper;

import app.callback.OrderCallback;

import java.util.ArrayList;

class ResultCallback implements OrderCallback {
    final LocationChangeListener listener;

    ResultCallback(LocationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(ArrayList<String> locIds, final String msg) {
        new Handler(Looper.getMainLooper()).post(new ResultDispatcher(this, msg));
    }
}
