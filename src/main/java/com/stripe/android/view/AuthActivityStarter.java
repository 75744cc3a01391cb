/*
 * Defines a starter with a single generic start method, plus a Host that wraps the screen used to
 * launch activities for a result. Host holds its Activity and optional Fragment only through weak
 * references, so it never keeps either one alive. The Companion factories build a Host from an
 * Activity or from a Fragment and read the window's status bar color once, at creation.
 * startActivityForResult builds an explicit Intent with the given extras and sends it through the
 * Fragment when one was supplied, otherwise through the Activity, and does nothing if the needed
 * object has been collected.
 */
package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * A utility interface for starting an Activity using the {@link Context} of a {@link Host}.
 */
public interface AuthActivityStarter<ArgsType> {
    void start(ArgsType args);

    final class Host {
        public static final Companion Companion = new Companion(null);
        /**
         * Weak so that the Host does not keep a finished Activity in memory; get() can return null
         * at any later call.
         */
        private final WeakReference<Activity> activityRef;
        /**
         * Null when the Host was built without a fragment; whether this reference is null, not
         * what it points to, decides the launch route below.
         */
        private final WeakReference<Fragment> fragmentRef;
        /**
         * Null when the activity had no window at creation time; the value is never refreshed
         * afterwards.
         */
        private final Integer statusBarColor;

        public Host(Activity activity, Fragment fragment, Integer statusBarColor) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.statusBarColor = statusBarColor;
            this.activityRef = new WeakReference<>(activity);
            this.fragmentRef = fragment != null ? new WeakReference<>(fragment) : null;
        }

        public final Activity getActivity$stripe_release() {
            return this.activityRef.get();
        }

        /**
         * Returns null in two cases: no fragment was ever supplied, or the fragment has since been
         * collected.
         */
        public final Fragment getFragment$stripe_release() {
            WeakReference<Fragment> weakReference = this.fragmentRef;
            if (weakReference != null) {
                return weakReference.get();
            }
            return null;
        }

        public final Integer getStatusBarColor() {
            return this.statusBarColor;
        }

        public final void startActivityForResult$stripe_release(Class<?> target, Bundle extras,
                                                                int requestCode) {
            Intrinsics.checkNotNullParameter(target, "target");
            Intrinsics.checkNotNullParameter(extras, "extras");
            Activity activity = this.activityRef.get();
            // If the activity was collected, the request is silently dropped before any Intent is
            // built.
            if (activity == null) {
                return;
            }
            Intrinsics.checkNotNullExpressionValue(activity, "activityRef.get() ?: return");
            Intent intent = new Intent(activity, target).putExtras(extras);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(activity, target).putExtras(extras)");
            WeakReference<Fragment> weakReference = this.fragmentRef;
            Fragment fragment = weakReference != null ? weakReference.get() : null;
            // This branches on the reference, not the fragment: a Host made with a fragment never
            // falls back to the activity, so a collected or detached fragment means nothing is
            // launched at all.
            if (weakReference != null) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.startActivityForResult(intent, requestCode);
                    return;
                }
                return;
            }
            activity.startActivityForResult(intent, requestCode);
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * The marker argument is ignored; this only delegates to the private constructor.
             */
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final Host create$stripe_release(Activity activity) {
                Intrinsics.checkNotNullParameter(activity, "activity");
                Window window;
                // The status bar color is taken from the window now, so later changes to it are
                // not seen by this Host.
                return new Host(activity, null, (window = activity.getWindow()) != null ? Integer.valueOf(window.getStatusBarColor()) : null);
            }

            public final Host create$stripe_release(Fragment fragment) {
                Intrinsics.checkNotNullParameter(fragment, "fragment");
                // requireActivity throws IllegalStateException when the fragment is not attached,
                // so this factory must only be called on an attached fragment.
                Activity activity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "fragment.requireActivity()");
                Window window;
                return new Host(activity, fragment, (window = activity.getWindow()) != null ? Integer.valueOf(window.getStatusBarColor()) : null);
            }
        }
    }
}
