/*
 * Models one placed order parsed from the server's order JSON, and derives display text, colors
 * and icons from it. The static fetch methods and toggleFavorite call ApiClient and parse the
 * response body on the HTTP callback thread. They then update shared state, either
 * Session.pastOrders or this order's favorite flag, and post the OrderCallback to the main thread
 * through one shared Handler. A response without "data" is read as an error object, and error code
 * 209 also logs the session out before the callback runs. The state-based helpers switch on the
 * orderState string, so they rely on parseJson having set it.
 */
package app.order;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.wl.usrapp.App;

import freshbytes.salvatoreitalianrestaurant.R;

import java.io.IOException;
import java.util.ArrayList;

import app.api.ApiClient;
import app.api.AppUtils;
import app.callback.OrderCallback;
import app.checkout.model.OrderItem;
import app.checkout.model.OrderStateChange;
import app.theme.AppConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {

    /**
     * parseJson matches these constant names exactly against the "orderType" string, so renaming a
     * constant changes which server values are recognised.
     */
    public enum OrderType {PickUp, Delivery, DineIn}
    private String orderId;
    private OrderType orderType;
    private ArrayList<OrderItem> items = new ArrayList<>();
    private LocationDetail locationDetail;
    private String paymentType;
    private double subTotal;
    private double taxes;
    private int itemCount;
    private int itemsToPrep;
    private long orderNum;
    private double totalAmount;
    private double deliveryFee;
    private double serviceFee;
    private JSONObject userInfo;
    private String orderInstructions;
    private String orderState;
    private ArrayList<OrderStateChange> orderStateChanges = new ArrayList<>();
    private Coupon couponInfo;
    private double tipAmount;
    /**
     * Boxed so that an order whose JSON lacked isFavorite stays null; isFavorite() reads null as
     * false.
     */
    private Boolean isFavorite;
    private String locId;
    private String orderCreatedAt;
    private PersonName curbsidePickup;
    private String scheduledAt;

    /**
     * One Handler on the main looper, shared by every order, so each OrderCallback runs on the UI
     * thread rather than the HTTP thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public Order() {
    }

    /**
     * A JSONException is logged and swallowed. The order keeps whatever fields parseJson set
     * before the failing key, and the rest stay at their defaults.
     */
    public Order(JSONObject json) {
        try {
            parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String buildContactText() {
        if(userInfo == null) {
            return "NOT AVAILABLE.";
        }

        StringBuffer sb = new StringBuffer();

        try {
            sb.append(userInfo.getString("name"));
            sb.append(", ");
            sb.append(AppUtils.formatPhoneNumber(userInfo.getString("phone")));
            sb.append(". ");

            if (isDelivery()) {
                sb.append("Address: ");
                sb.append(userInfo.getString("deliveryAddLine1"));
                sb.append(", ");

                if(userInfo.has("deliveryAddLine2") && !userInfo.getString("deliveryAddLine2").isEmpty()) {
                    sb.append(userInfo.getString("deliveryAddLine2"));
                    sb.append(", ");
                }
                sb.append(userInfo.getString("deliveryCity"));
                sb.append(" ");
                sb.append(userInfo.getString("deliveryState"));
                sb.append(" ");
                sb.append(userInfo.getString("deliveryZip"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Replaces Session.pastOrders with this single order on success, then reports (null, null); the
     * callback never receives the order itself.
     */
    public static void fetchOrder(final String orderId, final OrderCallback callback) {
        ApiClient.getOrder(orderId, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Runs on the HTTP callback thread. Session.pastOrders is cleared and refilled
                    // here before the callback is posted, so the list is already updated when
                    // onResult runs.
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.has("data")) {
                        JSONObject orderJson = json.getJSONObject("data");
                        Order order = new Order(orderJson);
                        Session.pastOrders.clear();
                        Session.pastOrders.add(order);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null, null);
                            }
                        });
                    } else {
                        // A response without "data" is read as an error object; if that is also
                        // missing, the JSONException's message is reported.
                        final String errorMessage = json.getJSONObject("error").getString("message");
                        int errorCode = json.getJSONObject("error").getInt("code");
                        // Code 209 logs the session out before the error message is delivered to
                        // the callback.
                        if (errorCode == 209) {
                            Session.logOut();
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null, errorMessage);
                            }
                        });
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(null, e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null, AppConfig.NETWORK_ERROR);
                    }
                });
            }
        });
    }

    /**
     * Same contract as fetchOrder, but fills Session.pastOrders with every order in the returned
     * array; an empty array leaves it empty.
     */
    public static void fetchOrders(final OrderCallback callback) {
        ApiClient.getPastOrders(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.has("data")) {
                        // getJSONArray throws if "data" is not an array, and the exception message
                        // reaches the callback before the list is cleared.
                        JSONArray ordersJson = json.getJSONArray("data");
                        int count = ordersJson.length();
                        // Cleared before parsing. If an element is not an object, the loop throws
                        // and the list keeps only the orders parsed so far.
                        Session.pastOrders.clear();
                        for (int i = 0; i < count; ++i) {
                            Order order = new Order(ordersJson.getJSONObject(i));
                            Session.pastOrders.add(order);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null, null);
                            }
                        });
                    } else {
                        final String errorMessage = json.getJSONObject("error").getString("message");
                        int errorCode = json.getJSONObject("error").getInt("code");
                        if (errorCode == 209) {
                            Session.logOut();
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null, errorMessage);
                            }
                        });
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(null, e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null, AppConfig.NETWORK_ERROR);
                    }
                });
            }
        });
    }

    /**
     * Returns a new list in the input's order without modifying the input; orders with no favorite
     * flag count as not favorite.
     */
    public static ArrayList<Order> filterFavorites(ArrayList<Order> orders) {

        ArrayList<Order> result = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.isFavorite()) {
                result.add(order);
            }
        }
        return result;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public String getTipLabel() {
        // Only pickup orders say "Tip Amount:"; delivery, dine-in and unset types all get "Driver
        // Tip:".
        return isPickUp() ? "Tip Amount:" : "Driver Tip:";
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public PersonName getCurbsidePickup() { return curbsidePickup; }

    public boolean hasCoupon() {
        return couponInfo != null;
    }

    public boolean isCurbsidePickup() {
        // Curbside needs both a pickup type and a curbsidePickup object, so curbside data on a
        // delivery order is ignored here.
        return isPickUp() && curbsidePickup != null;
    }

    public boolean isDelivery() {
        return orderType == OrderType.Delivery;
    }

    public boolean isPickUp() {
        return orderType == OrderType.PickUp;
    }

    public boolean hasServiceFee() {
        // Exact comparison, so any nonzero amount, even a negative one, counts; parseJson resets
        // the field to 0 when its key is absent.
        return serviceFee != 0;
    }

    /**
     * Each key is applied only when present, so parsing again onto an existing order overwrites
     * just the keys in the new JSON; serviceFee and curbsidePickup are reset when their keys are
     * missing. Items are appended to the current list, while orderStateChanges is replaced by a
     * new one. A JSONException from a wrongly typed value stops parsing at that key.
     */
    public void parseJson(JSONObject json) throws JSONException {

        if (json.has("objectId")) {
            orderId = json.getString("objectId");
        }

        if (json.has("paymentType")) {
            setPaymentType(json.getString("paymentType"));
        }

        if (json.has("orderState")) {
            orderState = json.getString("orderState");
        }

        if (json.has("orderStateChanges")) {
            ArrayList<OrderStateChange> list = new ArrayList<>();
            JSONArray stateChanges = json.optJSONArray("orderStateChanges");
            for (int i = 0; i < stateChanges.length(); ++i) {
                JSONObject stateChangeJson = stateChanges.getJSONObject(i);
                list.add(new OrderStateChange(stateChangeJson));
            }
            orderStateChanges = list;
        }

        if (json.has("items")) {
            JSONArray itemsJson = json.getJSONArray("items");
            for (int i = 0; i < itemsJson.length(); ++i) {
                JSONObject itemJson = itemsJson.getJSONObject(i);
                OrderItem item = new OrderItem(itemJson);
                this.items.add(item);
            }
        }

        if (json.has("subTotal")) {
            subTotal = json.getDouble("subTotal");
        }

        if (json.has("tipAmount")) {
            tipAmount = json.getDouble("tipAmount");
        }

        if (json.has("orderType")) {
            // A name that matches no type exactly leaves the type unset.
            for (OrderType type : OrderType.values()) {
                if (type.name().equals(json.getString("orderType"))) {
                    orderType = type;
                }
            }
        }

        if (json.has("userInfo")) {
            this.userInfo = json.getJSONObject("userInfo");
        }

        // A couponInfo object without couponCode is ignored, leaving hasCoupon() false.
        if (json.has("couponInfo") && json.getJSONObject("couponInfo").has("couponCode")) {
            this.couponInfo = new Coupon(json.getJSONObject("couponInfo"));
        }

        if (json.has("deliveryFee")) {
            this.deliveryFee = json.getDouble("deliveryFee");
        }

        if (json.has("orderInstructions")) {
            orderInstructions = json.getString("orderInstructions");
        }

        // Only the pointer's objectId is kept; the location itself is looked up on demand by
        // getLocationDetail.
        if (json.has("locationDetailPointer")) {
            setLocId(json.getJSONObject("locationDetailPointer").getString("objectId"));
        }

        if (json.has("orderNum")) {
            this.orderNum = json.getLong("orderNum");
        }

        if (json.has("taxes")) {
            this.taxes = json.getDouble("taxes");
        }

        if (json.has("serviceFee")) {
            this.serviceFee = json.getDouble("serviceFee");
        } else {
            this.serviceFee = 0;
        }

        if (json.has("totalAmount")) {
            this.totalAmount = json.getDouble("totalAmount");
        }

        if (json.has("itemsToPrep")) {
            this.itemsToPrep = json.getInt("itemsToPrep");
        }

        if (json.has("itemCount")) {
            this.itemCount = json.getInt("itemCount");
        }

        if (json.has("createdAt")) {
            this.orderCreatedAt = json.getString("createdAt");
        }

        if (json.has("isFavorite")) {
            this.isFavorite = json.getBoolean("isFavorite");
        }

        if (json.has("scheduledAt")) {
            // scheduledAt arrives as a JSON object and is stored as the string AppUtils.getIsoDate
            // builds from it.
            scheduledAt = AppUtils.getIsoDate(json.getJSONObject("scheduledAt"));
        }

        if (json.has("curbsidePickup")) {
            JSONObject curbsideJson = json.getJSONObject("curbsidePickup");
            // Both strings default to empty, so a curbsidePickup object with neither key still
            // makes a pickup order count as curbside.
            String vMakeModel = curbsideJson.optString("vMakeModel", "");
            String vColor = curbsideJson.optString("vColor", "");
            curbsidePickup = new PersonName(vMakeModel, vColor);
        }
        else {
            curbsidePickup = null;
        }
    }

    public void setFavorite(Boolean favorite) {
        this.isFavorite = favorite;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setScheduledAt(String scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public void toggleFavorite(final OrderCallback callback) {
        // Requests the opposite of the current flag; the local flag flips only after the server's
        // reply is checked below.
        ApiClient.markFavoriteOrder(orderId, !isFavorite(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.has("data")) {
                        // Success is still reported when "data" lacks updatedAt, with the local
                        // flag left unchanged. setFavorite runs on the HTTP thread before the
                        // callback is posted.
                        if (json.getJSONObject("data").has("updatedAt")) {
                            setFavorite(!isFavorite());
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null, null);
                            }
                        });
                    }
                    else {
                        final String errorMessage = json.getJSONObject("error").getString("message");
                        int errorCode = json.getJSONObject("error").getInt("code");
                        if (errorCode == 209) {
                            Session.logOut();
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null, errorMessage);
                            }
                        });
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(null, e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null, AppConfig.NETWORK_ERROR);
                    }
                });
            }
        });
    }



    /**
     * "Created" and "New", "Accepted", "ReadyForPickUp", "OutForDelivery" and "Rejected" each get
     * a distinct color. "Delivered", both picked-up states and any unlisted state, such as
     * "NotCompleted", share the delivered color.
     */
    public int getStateColor() {
        int colorId;
        switch (orderState) {
            case "Created":
            case "New":
                colorId = R.color.NEW_ORDER_STATE_COLOR;
                break;
            case "Accepted":
                colorId = R.color.ACCEPTED_ORDER_STATE_COLOR;
                break;
            case "ReadyForPickUp":
                colorId = R.color.READYFORPICKUP_ORDER_STATE_COLOR;
                break;
            case "OutForDelivery":
                colorId = R.color.OUT_FOR_DELIVERY_ORDER_STATE_COLOR;
                break;
            case "Delivered":
                colorId = R.color.DELIVERED_ORDER_STATE_COLOR;
                break;
            case "OrderPickedUp":
                colorId = R.color.DELIVERED_ORDER_STATE_COLOR;
                break;
            case "PickedUp":
                colorId = R.color.DELIVERED_ORDER_STATE_COLOR;
                break;
            case "Rejected":
                colorId = R.color.REJECTED_ORDER_STATE_COLOR;
                break;
            default:
                colorId = R.color.DELIVERED_ORDER_STATE_COLOR;

        }


        // The color is resolved through App.getAppContext() on each call.
        return ContextCompat.getColor(App.getAppContext(), colorId);
    }

    public Coupon getCouponInfo() {
        return couponInfo;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    /**
     * Prefixes buildContactText with "PickUp By: " or "Deliver To: " and bolds that prefix,
     * leaving the contact text normal.
     */
    public SpannableString getRecipientLabel() {
        String text = "";
        if (isPickUp()) {
            text += "PickUp By: " +  buildContactText();
        } else if (isDelivery()) {
            text += "Deliver To: " + buildContactText();
        }
        SpannableString ss = new SpannableString(text);
        // The label is bold: 11 characters for pickup, 12 for delivery. Text is empty for orders
        // that are neither pickup nor delivery.
        int boldEnd = Math.min(isPickUp() ? 11 : 12, text.length());
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, boldEnd, 0);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), boldEnd, text.length(), 0);
        return ss;
    }

    public Boolean isFavorite() {
        return isFavorite == null ? false : isFavorite;
    }

    public String getSummary() {
        // orderType.name() gives "PickUp", "Delivery" or "DineIn"; curbside pickups show "Curbside
        // Pickup" instead.
        String locationType = isCurbsidePickup() ? "Curbside Pickup" : orderType.name();
        StringBuffer sb = new StringBuffer();

        // itemsToPrep wins when nonzero, else itemCount is shown. Example: itemsToPrep 0 and
        // itemCount 3 on a delivery gives "Delivery (3 items )", while itemsToPrep 1 gives
        // "Delivery (1 item )"; counts of 0 or below also take the singular.
        int pCount = itemsToPrep;
        if (pCount != 0) {
            sb.append(locationType + " (" + pCount + ((pCount <= 1) ? " item )" : " items )"));
        } else {
            sb.append(locationType + " (" + itemCount + ((itemCount <= 1) ? " item )" : " items )"));
        }


        return sb.toString();
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public String getLocId() {
        return locId;
    }

    public LocationDetail getLocationDetail() {
        // Looked up in RestaurantStore by locId on each call; without a locationDetailPointer in
        // the JSON, locId is null.
        return RestaurantStore.getLocation(getLocId());
    }

    public String getCreatedAt() {
        return orderCreatedAt;
    }

    public int getFavoriteIcon() {
        return isFavorite() ?  R.drawable.favorite_white : R.drawable.favorite_border_white;
    }

    public String getInstructions() {
        return orderInstructions;
    }

    public long getOrderNum() {
        return orderNum;
    }

    /**
     * Unlisted states, including "New", which getStateColor does handle, return an empty string.
     * "OrderPickedUp" and "PickedUp" read different string resources.
     */
    public String getStatusLabel() {
        String text = "";
        switch (orderState) {
            case "Accepted":
                text = App.getAppContext().getResources().getString(R.string.orderStatusAccepted_C);
                break;

            case "Rejected":
                text = App.getAppContext().getResources().getString(R.string.orderStatusRejected_C);
                break;

            case "ReadyForPickUp":
                text = App.getAppContext().getResources().getString(R.string.orderStatusPickup_C);
                break;

            case "Created":
                text = App.getAppContext().getResources().getString(R.string.orderStatusCreated_C);
                break;

            case "OutForDelivery":
                text = App.getAppContext().getResources().getString(R.string.orderStatusDeliver_C);
                break;

            case "Delivered":
                text = App.getAppContext().getResources().getString(R.string.orderStatusDelivered_C);
                break;

            case "OrderPickedUp":
                text = App.getAppContext().getResources().getString(R.string.orderStatusOrderPickup_C);
                break;
            case "PickedUp":
                text = App.getAppContext().getResources().getString(R.string.orderPickup_C);
                break;
            case "NotCompleted":
                text = App.getAppContext().getResources().getString(R.string.orderStatusNotCompleted_C);
                break;
        }

        return text;
    }

    public ArrayList<OrderStateChange> getOrderStateChanges() {
        return orderStateChanges;
    }

    @Override
    public String toString() {
        // Leaves out serviceFee, curbsidePickup and scheduledAt.
        return "Order{" +
                "orderId='" + orderId + '\'' +
                ", orderType=" + orderType +
                ", items=" + items +
                ", locationDetail=" + locationDetail +
                ", paymentType='" + paymentType + '\'' +
                ", subTotal=" + subTotal +
                ", taxes=" + taxes +
                ", itemCount=" + itemCount +
                ", itemsToPrep=" + itemsToPrep +
                ", orderNum=" + orderNum +
                ", totalAmount=" + totalAmount +
                ", deliveryFee=" + deliveryFee +
                ", userInfo=" + userInfo +
                ", orderInstructions='" + orderInstructions + '\'' +
                ", orderState='" + orderState + '\'' +
                ", orderStateChanges=" + orderStateChanges +
                ", couponInfo=" + couponInfo +
                ", tipAmount=" + tipAmount +
                ", isFavorite=" + isFavorite +
                ", locId='" + locId + '\'' +
                ", orderCreatedAt='" + orderCreatedAt + '\'' +
                '}';
    }


    public OrderType getOrderType() {
        return orderType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getScheduledAt() {
        return scheduledAt;
    }
    
    public double getServiceFee() {
        return serviceFee;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTaxes() {
        return taxes;
    }

}
