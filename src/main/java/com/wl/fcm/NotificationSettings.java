package com.wl.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.parse.ParsePush;

/**
 * The user's push notification choice, kept in shared preferences (on until turned off) and
 * applied by subscribing to or unsubscribing from the app's Parse push channel.
 */
public class NotificationSettings {
    private static final String PREFS = "notification_settings";
    private static final String KEY_ENABLED = "enabled";
    private static final String CHANNEL = "freshbytes.salvatoreitalianrestaurant";

    /**
     * A user who never toggled reads as enabled, because the default is true.
     */
    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    /**
     * Flips the stored choice and subscribes or unsubscribes the channel to match it.
     */
    public static void toggle(Context context) {
        // The new value is the opposite of the stored one, so two quick toggles return to the
        // starting state.
        boolean enabled = !isEnabled(context);
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
        if (enabled) {
            // Neither channel call is waited on or checked; only the stored flag changes at once.
            ParsePush.subscribeInBackground(CHANNEL);
        } else {
            ParsePush.unsubscribeInBackground(CHANNEL);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
