/*
 * Forwards process lifecycle events to ApplicationLifeCycle: ON_START calls onMoveToForeground,
 * ON_STOP calls onMoveToBackground, and all other events are ignored.
 */
package com.wl.usrapp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ApplicationLifeCycle_LifecycleAdapter implements GeneratedAdapter {

    final ApplicationLifeCycle target;

    ApplicationLifeCycle_LifecycleAdapter(ApplicationLifeCycle target) {
        this.target = target;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The target has no handlers for every event, so the any-event pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, approveCall lets each method run only once for the same event
            // even if several adapters dispatch it.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                target.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                target.onMoveToBackground();
            }
            return;
        }
    }
}
