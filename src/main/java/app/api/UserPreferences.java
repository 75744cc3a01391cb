package app.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the e-mail address last used to sign in, so the login form can be filled with it.
 */
public class UserPreferences {
    private static final String PREFS_NAME = "user_preferences";
    private static final String KEY_EMAIL = "user_email";
    private final SharedPreferences prefs;

    public UserPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUserEmail() {
        // This answers an empty string, never null, when no address has been saved.
        return prefs.getString(KEY_EMAIL, "");
    }

    public void setUserEmail(String email) {
        // apply writes to disk in the background; getUserEmail sees the new value at once.
        prefs.edit().putString(KEY_EMAIL, email).apply();
    }
}
