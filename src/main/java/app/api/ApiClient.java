package app.api;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import app.order.Session;
import app.theme.AppConfig;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Requests to the business API (AppConfig.apiBaseUrl). Each request carries the Parse application
 * id and, when signed in, the user's session token. Answers arrive on OkHttp's thread.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client, so all calls share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * True when there is no signed-in user: none at all, or the automatic anonymous user, which has
     * no session until it signs in.
     */
    public static boolean isLoggedOut() {
        ParseUser user = ParseUser.getCurrentUser();
        // The anonymous user counts as logged out even when it holds a session token.
        return user == null || user.getSessionToken() == null || ParseAnonymousUtils.isLinked(user);
    }

    /**
     * Sends a plain GET to the full URL, without the API headers that send adds.
     */
    public static void getRequest(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public static void getOrder(String orderId, Callback callback) {
        send("GET", "orders/" + orderId, null, callback);
    }

    public static void getPastOrders(Callback callback) {
        // Session's page size caps how many past orders are returned.
        send("GET", "orders?limit=" + Session.getPageSize(), null, callback);
    }

    public static void markFavoriteOrder(String orderId, boolean isFavorite, Callback callback) {
        send("POST", "orders/" + orderId + "/favorite", body("isFavorite", isFavorite), callback);
    }

    public static void acceptPayment(JSONObject paymentObject, Callback callback) {
        send("POST", "payments", paymentObject, callback);
    }

    public static void validateCoupon(String code, double amount, Callback callback) {
        JSONObject body = body("code", code);
        try {
            body.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("POST", "coupons/validate", body, callback);
    }

    static JSONObject body(String key, Object value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Sends method to apiBaseUrl + path with the API headers; a null body sends none.
     */
    static void send(String method, String path, JSONObject body, Callback callback) {
        // OkHttp rejects a GET with a body and a POST without one, so callers pass null only for
        // GET and DELETE.
        Request.Builder builder = new Request.Builder()
                .url(AppConfig.apiBaseUrl + path)
                .header("X-Parse-Application-Id", AppConfig.parseAppId)
                .method(method, body == null ? null : RequestBody.create(JSON, body.toString()));
        ParseUser user = ParseUser.getCurrentUser();
        // Unlike isLoggedOut, the token is sent for an anonymous user too.
        if (user != null && user.getSessionToken() != null) {
            builder.header("X-Parse-Session-Token", user.getSessionToken());
        }
        // The callback runs on OkHttp's thread, not the main thread.
        client.newCall(builder.build()).enqueue(callback);
    }
}
