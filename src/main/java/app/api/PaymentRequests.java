package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.callback.OrderCallback;
import app.checkout.model.PaymentCard;
import app.order.GroupDetail;
import app.order.ItemDetail;
import app.order.LocationDetail;
import app.order.Menu;
import app.order.RestaurantStore;
import app.order.Session;
import app.theme.AppConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Loads the restaurant's config, locations and menus, and the customer's saved cards, from the
 * business API. Answers are applied and reported to the OrderCallback on the main thread.
 */
public class PaymentRequests {
    /**
     * Bound to the main looper, so store updates and callbacks never run on OkHttp's thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads an answer: {"data": ...} goes to onData, then the callback gets (null, null);
     * {"error": {"message", "code"}} reports the message. A failed connection reports
     * AppConfig.NETWORK_ERROR.
     */
    private abstract static class Reply implements Callback {
        final OrderCallback callback;

        Reply(OrderCallback callback) {
            this.callback = callback;
        }

        abstract void onData(Object data) throws JSONException;

        @Override
        public void onFailure(Call call, IOException e) {
            // Runs on OkHttp's thread, so the error is posted to the main thread.
            report(AppConfig.NETWORK_ERROR);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read here, because string() blocks on the network and the body can be
            // read only once. Parsing waits for the main thread.
            final String body = response.body().string();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(body);
                        // onData runs before onResult, so the callback sees the store already
                        // updated. If onData throws, the callback gets that message, and any
                        // changes made so far stay.
                        if (json.has("data")) {
                            onData(json.get("data"));
                            callback.onResult(null, null);
                        } else {
                            // An answer with neither "data" nor "error" throws here and is
                            // reported as the parse error.
                            JSONObject error = json.getJSONObject("error");
                            // 209: the session token is no longer valid.
                            if (error.optInt("code") == 209) {
                                // Logged out before the callback runs, so it sees the logged-out
                                // state.
                                Session.logOut();
                            }
                            callback.onResult(null, error.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(null, e.getLocalizedMessage());
                    }
                }
            });
        }

        void report(final String error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null, error);
                }
            });
        }
    }

    /**
     * Applies the app config and replaces the store's locations.
     */
    public static void loadAllLocations(String appId, OrderCallback callback) {
        ApiClient.send("GET", "config/" + appId, null, new Reply(callback) {
            @Override
            void onData(Object data) throws JSONException {
                JSONObject json = (JSONObject) data;
                // The config is applied before clearing. If "config" is missing, the old locations
                // are kept.
                RestaurantStore.applyConfig(json.getJSONObject("config"));
                // Cleared and refilled in one main-thread task, so readers there never see a
                // half-filled list.
                RestaurantStore.clearLocations();
                JSONArray locations = json.getJSONArray("locations");
                for (int i = 0; i < locations.length(); i++) {
                    RestaurantStore.addLocation(new LocationDetail(locations.getJSONObject(i)));
                }
            }
        });
    }

    /**
     * Fills the menu with the groups, then the items (which look up their group), links the
     * groups into their tree and orders the roots as the location's (or, without locId, the
     * store's) group ids list them.
     */
    public static void loadGroupAndItemDetails(String bizId, final String locId, final Menu menu, OrderCallback callback) {
        // Without locId, the business-wide menu is asked for.
        String path = "menu?bizId=" + bizId + (locId == null ? "" : "&locId=" + locId);
        ApiClient.send("GET", path, null, new Reply(callback) {
            @Override
            void onData(Object data) throws JSONException {
                JSONObject json = (JSONObject) data;
                JSONArray groups = json.getJSONArray("groups");
                for (int i = 0; i < groups.length(); i++) {
                    // All groups are added before any item, since items look up their group in the
                    // menu.
                    menu.addGroup(new GroupDetail(groups.getJSONObject(i)));
                }
                JSONArray items = json.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    menu.addItem(new ItemDetail(items.getJSONObject(i), menu));
                }
                // Linked only after all groups are in, so a parent listed after its child is still
                // found.
                menu.buildHierarchy();
                // With locId, that location must already be in the store, as loadAllLocations
                // leaves it.
                menu.reorderGroups(locId == null ? RestaurantStore.getGroupIds()
                        : RestaurantStore.getLocation(locId).getGroupIds());
            }
        });
    }

    public static void loadCustomerData(OrderCallback callback) {
        ApiClient.send("GET", "cards", null, new CardsReply(callback));
    }

    /**
     * Saves the card token on the server and adds the card to the session. The user is fetched
     * again afterwards, since the server gives it a customer id with its first card.
     */
    public static void saveCard(Context context, String tokenId, OrderCallback callback) {
        ApiClient.send("POST", "cards", ApiClient.body("token", tokenId), new Reply(callback) {
            @Override
            void onData(Object data) throws JSONException {
                Session.getPaymentCards().add(new PaymentCard((JSONObject) data));
                // The refresh is not awaited, so the callback can run before the user has its
                // customer id.
                ParseUser.getCurrentUser().fetchInBackground();
            }
        });
    }

    public static void deleteCard(String token, OrderCallback callback) {
        // The answer is the remaining card list, read like loadCustomerData's.
        ApiClient.send("DELETE", "cards/" + token, null, new CardsReply(callback));
    }

    /**
     * Replaces the session's cards with the list answered; the card chosen before stays the
     * default for as long as it is listed.
     */
    private static class CardsReply extends Reply {
        CardsReply(OrderCallback callback) {
            super(callback);
        }

        @Override
        void onData(Object data) throws JSONException {
            JSONArray cards = (JSONArray) data;
            // Taken before the clear. It is matched by token below, because the cards are rebuilt
            // as new objects.
            PaymentCard chosen = Session.getDefaultCard();
            Session.getPaymentCards().clear();
            for (int i = 0; i < cards.length(); i++) {
                Session.getPaymentCards().add(new PaymentCard(cards.getJSONObject(i)));
            }
            for (PaymentCard card : Session.getPaymentCards()) {
                // If the chosen card is no longer listed, selectCard is not called.
                if (chosen != null && card.getToken().equals(chosen.getToken())) Session.selectCard(card);
            }
        }
    }
}
