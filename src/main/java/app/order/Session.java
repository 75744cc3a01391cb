package app.order;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.parse.DeleteCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.callback.ActionCallback;
import app.callback.OrderCallback;
import app.checkout.model.DeliveryAddress;
import app.checkout.model.PaymentCard;
import app.checkout.model.PaymentMethod;
import app.theme.AppConfig;
import bolts.Continuation;
import bolts.Task;

/**
 * What the app holds for the signed-in user while it runs: the user, fetched orders, saved
 * addresses and cards, the payment method, the messaging token and the social sign-in in progress.
 */
public class Session {
    /**
     * The user of the last completed social sign-in.
     */
    public static AppUser appUser;
    /**
     * The orders of the last fetch.
     */
    public static final ArrayList<Order> pastOrders = new ArrayList<>();
    /**
     * The current user's saved addresses, in the order of the user's "deliveryAddress" array.
     */
    public static final ArrayList<DeliveryAddress> deliveryAddresses = new ArrayList<>();

    /**
     * Callers fill this list through getPaymentCards; logOut does not clear it.
     */
    private static final ArrayList<PaymentCard> paymentCards = new ArrayList<>();
    private static final PaymentMethod paymentMethod = new PaymentMethod();
    private static String deviceId;
    /**
     * The page size is 10 until setPageSize changes it.
     */
    private static int pageSize = 10;
    private static String profilePictureUrl;
    private static String loginSource;
    private static String socialEmail;
    private static String socialAuthType;
    private static Map<String, String> socialAuthData;

    public static void loadAddresses() {
        // The list is cleared first, so a second call rebuilds it instead of appending; with no
        // user it stays empty.
        deliveryAddresses.clear();
        AppUser user = AppUser.getCurrent();
        JSONArray stored = user == null ? null : user.getDeliveryAddress();
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject json = stored.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (json != null) {
                deliveryAddresses.add(new DeliveryAddress(json));
            }
        }
    }

    public static void addAddress(DeliveryAddress address) {
        // Only the local list changes; the user's stored array is not touched here.
        deliveryAddresses.add(address);
    }

    /**
     * After an edit the stored array lost the entry at index and got the edited one at its end;
     * the list follows.
     */
    public static void reinsertAddress(int index) {
        // Example: with A, B, C and B edited at index 1, the list becomes A, C, B'.
        deliveryAddresses.remove(index);
        JSONArray stored = AppUser.getCurrent().getDeliveryAddress();
        // The current user's array must already hold the edited entry as its last element.
        deliveryAddresses.add(new DeliveryAddress(stored.optJSONObject(stored.length() - 1)));
    }

    /**
     * Removes the address at position from the user and saves the user; the callback gets the
     * error text or (null, null).
     */
    public static void removeAddress(final int position, final OrderCallback callback) {
        AppUser user = AppUser.getCurrent();
        JSONArray stored = user.getDeliveryAddress();
        // The new array leaves out the entry at position; the others keep their order.
        JSONArray kept = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            if (i != position) {
                kept.put(stored.opt(i));
            }
        }
        // The array is set before saving, but the local list changes only after the save succeeds.
        user.setDeliveryAddress(kept);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    deliveryAddresses.remove(position);
                    // (null, null) means the removal was saved.
                    callback.onResult(null, null);
                } else {
                    // The unsaved removal is undone, so a retry removes the same address.
                    user.revert("deliveryAddress");
                    // An invalid session also signs the user out before the error is reported.
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        logOut();
                    }
                    callback.onResult(null, e.getLocalizedMessage());
                }
            }
        });
    }

    public static ArrayList<PaymentCard> getPaymentCards() {
        return paymentCards;
    }

    public static void clearPaymentCards() {
        paymentCards.clear();
    }

    /**
     * Makes card the default one, the card an order is paid with.
     */
    public static void selectCard(PaymentCard card) {
        for (PaymentCard each : paymentCards) {
            // Cards are compared by identity: exactly the given card becomes default, and a card
            // not in the list leaves none default.
            each.setDefault(each == card);
        }
    }

    public static PaymentCard getDefaultCard() {
        // This answers the first card marked default, or null when none is.
        for (PaymentCard card : paymentCards) {
            if (card.isDefault()) {
                return card;
            }
        }
        return null;
    }

    public static PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public static String getStripePublishableKey() {
        return AppConfig.stripePublishableKey;
    }

    /**
     * The messaging token: the one received while running, else the copy saved on the installation.
     */
    public static String getDeviceId() {
        // The installation's "GCMSenderId" field is used only while no token has been set in this
        // run.
        return deviceId != null ? deviceId : ParseInstallation.getCurrentInstallation().getString("GCMSenderId");
    }

    public static void setDeviceId(String token) {
        deviceId = token;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public static void setPageSize(int size) {
        pageSize = size;
    }

    public static String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public static String getLoginSource() {
        return loginSource;
    }

    public static String getSocialEmail() {
        return socialEmail;
    }

    public static void logOut() {
        // The Parse user goes first, then the user-bound state kept here; cards, the payment
        // method and the social sign-in data stay as they are.
        ParseUser.logOut();
        appUser = null;
        pastOrders.clear();
        deliveryAddresses.clear();
        profilePictureUrl = null;
        loginSource = null;
    }

    /**
     * Signs in to Parse with the Google account (found by its Google id, or created). A new user
     * takes the account's email; when another user already has it, the new user is removed and
     * onMessage asks for the accounts to be connected (see linkSocialAccount).
     */
    public static void loginWithGoogle(GoogleSignInAccount account, final ActionCallback callback) {
        // A null account is treated as a cancelled Google sign-in.
        if (account == null) {
            callback.onCancel();
            return;
        }
        loginSource = AppConfig.loginSourceGoogle;
        socialEmail = account.getEmail();
        profilePictureUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        socialAuthType = "google";
        // The auth type and data are kept in statics so linkSocialAccount can reuse them after a
        // taken-email answer.
        socialAuthData = new HashMap<>();
        socialAuthData.put("id", account.getId());
        socialAuthData.put("id_token", account.getIdToken());
        final String name = account.getDisplayName();
        // The continuation runs on the UI thread through Task.UI_THREAD_EXECUTOR, so callbacks may
        // touch views.
        ParseUser.logInWithInBackground(socialAuthType, socialAuthData).continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> task) {
                if (task.isCancelled()) {
                    callback.onCancel();
                } else if (task.isFaulted()) {
                    callback.onFailure(task.getError().getMessage());
                } else if (!task.getResult().isNew()) {
                    appUser = (AppUser) task.getResult();
                    callback.onComplete();
                } else {
                    claimEmail((AppUser) task.getResult(), name, callback);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void claimEmail(final AppUser user, String name, final ActionCallback callback) {
        // The username and email both take the Google email, so either being taken leads to the
        // linking path.
        user.setUsername(socialEmail);
        user.setEmail(socialEmail);
        user.setName(name);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(final ParseException e) {
                if (e == null) {
                    appUser = user;
                    callback.onComplete();
                } else if (e.getCode() == ParseException.USERNAME_TAKEN || e.getCode() == ParseException.EMAIL_TAKEN) {
                    // The new user is deleted and signed out whatever the delete answers, so a
                    // retry starts from nothing.
                    user.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException deleteError) {
                            ParseUser.logOut();
                            // This calls onMessage, not onFailure, so the caller can ask to sign
                            // in to the existing account and link.
                            callback.onMessage(e.getMessage());
                        }
                    });
                } else {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Adds the pending Google sign-in to the user now logged in with the taken email.
     */
    public static void linkSocialAccount(final SaveCallback callback) {
        final AppUser user = AppUser.getCurrent();
        // This needs a signed-in user and the auth data stored by the last loginWithGoogle.
        user.linkWithInBackground(socialAuthType, socialAuthData).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                Exception error = task.getError();
                if (error == null) {
                    appUser = user;
                }
                // Non-Parse errors are wrapped, so the callback only ever gets a ParseException or
                // null.
                callback.done(error == null || error instanceof ParseException ? (ParseException) error : new ParseException(error));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Signs in through Facebook; a null user without an error means the user cancelled.
     */
    public static void loginWithFacebook(Activity activity, final ActionCallback callback) {
        loginSource = AppConfig.loginSourceFacebook;
        // Facebook gives no picture URL here, so one left from an earlier Google sign-in is
        // cleared.
        profilePictureUrl = null;
        // Only the public profile and email are requested.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, Arrays.asList("public_profile", "email"), new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // The error is checked before the user, so only a null user without an error
                // counts as a cancel.
                if (e != null) {
                    callback.onFailure(e.getMessage());
                } else if (user == null) {
                    callback.onCancel();
                } else {
                    appUser = (AppUser) user;
                    callback.onComplete();
                }
            }
        });
    }
}
