/*
 * Subclass of ParseUser bound to the Parse "_User" class. Static helpers wrap the signed-in user,
 * and each instance getter or setter reads or writes one stored key on that user.
 */
package app.order;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseUser;

import org.json.JSONArray;

@ParseClassName("_User")
public class AppUser extends ParseUser {
    /**
     * Returns null when the current user has no objectId, meaning it has not been saved to the
     * server; otherwise casts it to AppUser.
     */
    public static AppUser getCurrent() {
        if (ParseUser.getCurrentUser().getObjectId() == null) {
            return null;
        }
        return (AppUser) ParseUser.getCurrentUser();
    }

    /**
     * Does nothing without a current user. A user whose ACL is already private is neither changed
     * nor saved. saveInBackground has no callback here, so a failed save goes unreported.
     */
    public static void ensureAcl() {
        AppUser user = (AppUser) ParseUser.getCurrentUser();
        if (user != null) {

            // Force a private ACL on a user with none or with public access
            if (user.getACL() == null || user.getACL().getPublicReadAccess() || user.getACL().getPublicWriteAccess()) {
                user.setACL(new ParseACL(user));
                user.saveInBackground();
            }
        }
    }

    public String getCusId() {
        return getString("cus_id");
    }

    public JSONArray getDeliveryAddress() {
        return getJSONArray("deliveryAddress");
    }

    public String getPhoneNumber() {
        return getString("phoneNumber");
    }

    /**
     * ParseObject.getBoolean yields false when the key is absent.
     */
    public boolean isTest() {
        return getBoolean("isTest");
    }

    public void setDeliveryAddress(JSONArray deliveryAddress) {
        put("deliveryAddress", deliveryAddress);
    }

    public void setPhoneNumber(String phoneNumber) {
        put("phoneNumber", phoneNumber);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }
}
