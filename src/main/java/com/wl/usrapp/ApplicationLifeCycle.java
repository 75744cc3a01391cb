package com.wl.usrapp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Observes the whole process (see App) and records whether the app is in the foreground.
 */
public class ApplicationLifeCycle implements LifecycleObserver {
    /**
     * Static, and false until the first ON_START, so it reads false before any activity has
     * started.
     */
    private static boolean inForeground;

    public static boolean isInForeground() {
        return inForeground;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        inForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        inForeground = false;
    }
}
