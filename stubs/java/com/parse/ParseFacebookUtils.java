// Stand-in for com.parse.ParseFacebookUtils (ParseFacebookUtils-Android, not served on this
// machine): the members the app calls. Facebook is not on this machine, so a Facebook login
// ends with a ParseException that is handed to the callback on the main thread.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

import bolts.Task;

public final class ParseFacebookUtils {
    private static final String NOT_AVAILABLE = "Facebook sign-in is not available on this device";
    private static boolean isInitialized;

    private ParseFacebookUtils() {
    }

    public static void initialize(Context context) {
        isInitialized = true;
    }

    /** No Facebook login screen is ever started here, so no activity result is Facebook's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is always false here, while the library passes the result on to Facebook's callback
        // manager.
        return false;
    }

    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity,
            Collection<String> permissions, final LogInCallback callback) {
        final ParseException error = notAvailable();
        Task.UI_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.done(null, error);
            }
        });
        return Task.forError(error);
    }

    private static ParseException notAvailable() {
        if (!isInitialized) {
            throw new IllegalStateException("You must call ParseFacebookUtils.initialize() before using ParseFacebookUtils");
        }
        return new ParseException(ParseException.OTHER_CAUSE, NOT_AVAILABLE);
    }
}
