/*
 * Matches text against Android's email address pattern; null fails.
 */
package app.api;

import android.util.Patterns;

public class EmailValidator {
    public boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
