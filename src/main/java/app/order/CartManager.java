/*
 * Keeps the single process-wide cart and computes the order's money from it: the item subtotal,
 * coupon discount, delivery fee, tax, service fee and tip, which getTotal sums. Most figures read
 * the selected location from RestaurantStore, so a location must be selected before any price is
 * asked for. buildPaymentObject snapshots those figures, plus user, device and delivery or pick-up
 * data, into a flat JSON. placeOrder sends that JSON and hands the reply to an OrderCallback on
 * the main thread. loadOrder rebuilds the cart from a past Order, and reset returns everything to
 * a fresh Delivery order.
 */
package app.order;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import app.api.ApiClient;
import app.api.AppUtils;
import app.callback.OrderCallback;
import app.callback.ValidationCallback;
import app.checkout.model.DeliveryAddress;
import app.checkout.model.OrderItem;
import app.order.Order.OrderType;
import app.theme.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartManager {
    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the way to reach
     * it.
     */
    private static final CartManager instance = new CartManager();
    /**
     * Static and shared by every reader; reset and loadOrder rewrite it.
     */
    public static OrderType orderType = OrderType.Delivery;
    public DeliveryAddress deliveryAddress;
    public Calendar scheduledTime;
    private Coupon coupon;
    private PersonName vehicle;
    private Handler handler;
    /**
     * Evaluated once, when the instance is built, from orderType as it stands then; it changes
     * only through setFeeKey, reset or loadOrder.
     */
    private String feeKey=orderType==OrderType.PickUp?AppConfig.TIP_NONE: AppConfig.TIP_20;
    public boolean orderLoaded = false, curbsideEnabled = false;
    /**
     * Tip rates by key, as fractions of the subtotal (0.15 for TIP_15), filled in the constructor.
     */
    public Map<String, Double> feeRates = new HashMap<>();
    /**
     * Works only as a cache: getDiscountAmount recomputes and overwrites it on every call.
     */
    private double discountAmount = 0;
    public ArrayList<CartItem> items = new ArrayList<>();
    private String instructions = "";

    private CartManager() {
        discountAmount = 0;
        feeRates.put(AppConfig.TIP_10, 0.1);
        feeRates.put(AppConfig.TIP_15, .15);
        feeRates.put(AppConfig.TIP_20, .2);
        feeRates.put(AppConfig.TIP_CUSTOM, 0.0);
        feeRates.put(AppConfig.TIP_NONE,0.0);
    }

    /**
     * Make and model come from the vehicle's last-name field and colour from its first-name field;
     * with no vehicle set, this throws NullPointerException.
     */
    private JSONObject buildCurbsideJson() {
        JSONObject curbsideJsonObj = new JSONObject();
        try {
            curbsideJsonObj.put("vMakeModel", getVehicle().getLastName());
            curbsideJsonObj.put("vColor", getVehicle().getFirstName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return curbsideJsonObj;
    }

    public static CartManager getInstance() {
        return instance;
    }

    /**
     * Reloads the saved addresses and returns the first whose name, phone, both address lines,
     * city, state and zip equal the order's userInfo, ignoring case. A missing userInfo key
     * compares as an empty string. A match is also stored in deliveryAddress; with no match the
     * field is left unchanged and null is returned.
     */
    private DeliveryAddress matchDeliveryAddress(Order currentOrder) {
        Session.loadAddresses();
        for (int i = 0; i<Session.deliveryAddresses.size(); i++) {
            if (currentOrder.getUserInfo().optString("name").equalsIgnoreCase(Session.deliveryAddresses.get(i).getName()) && currentOrder.getUserInfo().optString("phone").equalsIgnoreCase(Session.deliveryAddresses.get(i).getPhoneNumber()) &&
                    currentOrder.getUserInfo().optString("deliveryAddLine1").equalsIgnoreCase(Session.deliveryAddresses.get(i).getAddLine1()) && currentOrder.getUserInfo().optString("deliveryAddLine2").equalsIgnoreCase(Session.deliveryAddresses.get(i).getAddLine2()) &&
                    currentOrder.getUserInfo().optString("deliveryCity").equalsIgnoreCase(Session.deliveryAddresses.get(i).getCity()) && currentOrder.getUserInfo().optString("deliveryState").equalsIgnoreCase(Session.deliveryAddresses.get(i).getState()) &&
                    currentOrder.getUserInfo().optString("deliveryZip").equalsIgnoreCase(Session.deliveryAddresses.get(i).getZipCode())) {
                return deliveryAddress = Session.deliveryAddresses.get(i);
            }
        }
        return null;
    }

    /**
     * Per-line tax: a line with a tax id uses that rate, otherwise the location's default rate;
     * rates are percentages. Example: a 20.00 line at rate 8.5 adds 1.70. Uses line totals before
     * any coupon discount.
     */
    private Double calculateItemTax(LocationDetail locationDetail) {
        double totalItemTax = 0;
        for (CartItem cartItem : items) {
            double orderItemPrice = cartItem.getTotalPrice();
            Integer orderItemTaxId = cartItem.getItem().getTaxId();

            double itemTax;

            itemTax = (orderItemTaxId != null ? locationDetail.getTaxAt(orderItemTaxId) : locationDetail.getTaxes()) * orderItemPrice;
            totalItemTax += itemTax / 100;
        }
        return AppUtils.roundTwo(totalItemTax);
    }

    public PersonName getVehicle() {
        return vehicle;
    }

    /**
     * NaN marks an absent value, so a coupon with neither a positive percent nor a positive amount
     * counts as no discount.
     */
    public boolean hasDiscount() {
        if (coupon == null) {
            return false;
        }
        return (!Double.isNaN(coupon.getPercentOff()) && coupon.getPercentOff() > 0) || (!Double.isNaN(coupon.getAmountOff()) && coupon.getAmountOff() > 0);
    }

    /**
     * The callback's onResult gets "true" when the point is outside the delivery polygon or beyond
     * the maximum distance, and "false" when it can be delivered to. The polygon test runs only
     * when coordinates exist; the distance check follows either a polygon hit or the absence of a
     * polygon. If the location's fee type is empty, the callback is never called.
     */
    public void checkDeliveryArea(LatLng resultLatLng, final ValidationCallback callback) {
        if (!RestaurantStore.getSelectedLocation().deliveryInfo.getFeeType().isEmpty()) {
            ArrayList<LatLng> coordinatePoints = RestaurantStore.getSelectedLocation().deliveryInfo.getCoordinates();

            if (coordinatePoints != null && coordinatePoints.size() > 0) {
                if (com.google.maps.android.PolyUtil.containsLocation(resultLatLng.latitude, resultLatLng.longitude, coordinatePoints, true) || com.google.maps.android.PolyUtil.isLocationOnEdge(resultLatLng, coordinatePoints, true)) {
                    // inside the delivery area: go on and check the distance
                } else {
                    callback.onResult("true");
                    return;
                }
            }
            // computeDistance answers asynchronously; its result is parsed as an int and stored on
            // deliveryAddress, so deliveryAddress must be set before this call.
            RestaurantStore.getSelectedLocation().computeDistance(resultLatLng, new ValidationCallback() {

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onResult(String result) {
                    int distance = Integer.parseInt(result);
                    deliveryAddress.setDistance(distance);
                    int maxDistance = RestaurantStore.getSelectedLocation().getMaxDeliveryDistance();
                    // A maximum of -1 is reported as an error rather than used as a limit.
                    if (maxDistance == -1) {
                        callback.onError("Error with computing distance");
                        return;
                    }
                    boolean tooFar = distance > maxDistance;
                    if (tooFar) {
                        callback.onResult("true");
                    } else {
                        callback.onResult("false");
                    }
                }
            });
        }
    }

    /**
     * Sums quantities, unlike getItemCount, which counts lines: two lines of qty 3 and 1 give 4
     * here and 2 there.
     */
    public int getTotalQuantity() {
        int total = 0;
        for (CartItem item : items) {
            total += item.getQuantity();
        }
        return total;
    }

    public void placeOrder(JSONObject paymentObject, final OrderCallback callback) {

        // Recreated on each call and bound to the main looper, so every callback result reaches
        // the caller on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        System.out.println("CartCollection: ="+paymentObject);
        ApiClient.acceptPayment(paymentObject, new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    // The body is read here, off the main thread, and handled on it.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject responseObject = new JSONObject(body);

                                // A reply with "data" is a success carrying one orderId; otherwise
                                // "error" must hold both message and code.
                                if (responseObject.has("data")) {
                                    JSONObject data = responseObject.getJSONObject("data");
                                    ArrayList<String> orderObjectIds = new ArrayList<>();
                                    orderObjectIds.add(data.getString("orderId"));
                                    callback.onResult(orderObjectIds, null);
                                } else {
                                    JSONObject errorObject  = responseObject.getJSONObject("error");
                                    String errorMessage = errorObject.getString("message");
                                    int errorCode = errorObject.getInt("code");
                                    // Error code 209 also logs the session out before the error is
                                    // reported.
                                    if(errorCode == 209) {
                                        Session.logOut();
                                    }
                                    callback.onResult(null, errorMessage);
                                }
                            } catch (Exception e) {
                                String errorMessage = "An unexpected error occurred while placing order! errMsg: " + e.getMessage();
                                callback.onResult(null, errorMessage);
                            }
                        }
                    });
                } catch (IOException e) {
                    // A failure to read the body takes the network-failure path, so the caller
                    // sees one error shape.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, final IOException exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(null, exception.getMessage());
                    }
                });
            }
        });
    }

    public void resetCoupon() {
        coupon = null;
        discountAmount = 0;
    }

    /**
     * Empties items, coupon and address, drops vehicle, curbside, instructions and schedule, and
     * sets the tip key to TIP_20, since orderType is now Delivery.
     */
    public void reset() {
        clearCart();
        clearVehicle();
        orderLoaded = false;
        curbsideEnabled = false;
        instructions = null;
        scheduledTime = null;
        orderType = OrderType.Delivery;
        feeKey=orderType==OrderType.PickUp?AppConfig.TIP_NONE: AppConfig.TIP_20;
    }

    public void clearVehicle() {
        vehicle = null;
    }

    public void disableCurbside() {
        curbsideEnabled = false;
    }

    /**
     * Percent takes precedence when present: a 40.00 subtotal with percentOff 10 gives a discount
     * of 4.00; otherwise amountOff is used as it is.
     */
    public void applyCoupon(Coupon coupon) {
        this.coupon = coupon;
        double percentOff = coupon.getPercentOff();
        double amountOff = coupon.getAmountOff();
        if (!Double.isNaN(percentOff)) {
            discountAmount = getSubtotal() * percentOff / 100;
        } else {
            discountAmount = amountOff;
        }
    }

    public void setAllItemsEditMode(boolean editMode) {
        for (CartItem item : items) {
            item.setEditMode(editMode);
        }
    }

    public void setInstructions(String instructions) {
        // the placeholder text of the instructions field is not stored
        if (!"Special instructions (ex. gate code is..)".equals(instructions)) {
            this.instructions = instructions;
        }
    }

    public void setFeeKey(String feeKey) {
        this.feeKey = feeKey;
    }

    public void setVehicle(PersonName vehicle) {
        this.vehicle = vehicle;
    }

    public void toggleCurbside() {
        curbsideEnabled = !curbsideEnabled;
    }

    /**
     * Replaces the line at position; an out-of-range position throws IndexOutOfBoundsException.
     */
    public void setItem(CartItem item, int position) {
        items.set(position, item);
    }

    public void addItem(CartItem item) {
        items.add(item);
    }

    /**
     * Returns zero when the location has no delivery info or no address has been chosen; otherwise
     * the location's fee rule gets the distance and the discounted subtotal.
     */
    public double getDeliveryFee() {
        if (RestaurantStore.getSelectedLocation().deliveryInfo == null || deliveryAddress == null) {
            return 0;
        }
        return RestaurantStore.getSelectedLocation().deliveryInfo.calculateFee(deliveryAddress.getDistance(), getSubtotalAfterDiscount());
    }

    /**
     * Pick-up pays no tip; TIP_CUSTOM returns its stored rate as an amount; other keys are rates
     * times subtotal. An unknown key throws on unboxing null.
     */
    public double getFeeAmount(String feeKey) {
        if(feeKey.equals(AppConfig.TIP_NONE)){
            return 0;
        }if(feeKey.equals(AppConfig.TIP_CUSTOM))
        {
            return feeRates.get(feeKey);
        }
        // Example: TIP_15 on a 40.00 subtotal gives 6.00; the subtotal is taken before the
        // discount.
        return getSubtotal() * feeRates.get(feeKey);
    }


    /**
     * Delivery orders add tax on the delivery fee, at the default rate, when the fee is marked
     * taxable. Item tax uses per-item rates when the location has a tax config, else the default
     * rate on the discounted subtotal. Example without a config: 36.00 after discount at rate 8
     * gives 2.88.
     */
    public double getTaxAmount() {
        LocationDetail locationDetail = RestaurantStore.getSelectedLocation();
        DeliveryFee deliveryFee = RestaurantStore.getSelectedLocation().deliveryInfo;
        double deliveryTax = 0;
        if (orderType == OrderType.Delivery) {
            if (deliveryFee != null && deliveryFee.isTaxDeliveryFee()) {
                deliveryTax = (locationDetail.getTaxes() * getDeliveryFee()) / 100;
            }
        }
        Double itemTax = locationDetail.hasTaxConfig() ?
                calculateItemTax(locationDetail) : getSubtotalAfterDiscount() * locationDetail.getTaxes() / 100;
        return AppUtils.roundTwo(itemTax + deliveryTax);
    }

    /**
     * Clears lines, coupon and chosen address, but not order type, tip key, vehicle or
     * instructions; reset covers those.
     */
    public void clearCart() {
        items.clear();
        resetCoupon();
        deliveryAddress = null;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebuilds the cart from a past order after a full reset. Each line is matched by item name in
     * the selected location's menu. It is kept only if the item exists, is live, and its saved
     * options, if any, still validate. Lines that fail are named in the returned message; an empty
     * string means every line was added.
     */
    public String loadOrder(Order order) {
        reset();
        ArrayList<String> unavailableItems = new ArrayList<>();
        for (OrderItem orderItem : order.getItems()) {
            ItemDetail item = RestaurantStore.getSelectedLocation().getMenu().findItemByName(orderItem.getItemName());
            if (item != null && item.isLive()) {
                CartItem cartItem = new CartItem(item,
                        item.getOptionCategories(), orderItem.getQuantity(), orderItem.getOrderInstructions());
                JSONArray optionCategories = orderItem.optionCategories;
                try {
                    // A line with no saved options skips validation and is added as it is.
                    if (optionCategories == null || cartItem.validateOptions(optionCategories)) {
                        addItem(cartItem);
                    } else {
                        unavailableItems.add(item.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    unavailableItems.add(item.name);
                }
            } else {
                unavailableItems.add(orderItem.getItemName());
            }
        }

        String errorMessage = "";
        if (unavailableItems.size() > 0) {
            String commaSeparatedItemNames = TextUtils.join(",", unavailableItems);
            errorMessage = commaSeparatedItemNames + " was not added as either it's not available or it's options have changed. Please review your order.";
        }
        setInstructions(order.getInstructions());
        orderType = order.getOrderType();
        feeKey=orderType==OrderType.PickUp?AppConfig.TIP_NONE: AppConfig.TIP_20;
        orderLoaded = true;
        // Curbside is restored only when the order's location still allows it. A delivery order
        // leaves orderLoaded false and looks up a matching saved address, which stays null if none
        // matches.
        if (order.isCurbsidePickup() && order.getLocationDetail().curbsideEnabled) {
            vehicle = order.getCurbsidePickup();
            curbsideEnabled = true;
        } else if (order.isDelivery()) {
            orderLoaded = false;
            deliveryAddress = matchDeliveryAddress(order);
        }
        return errorMessage;
    }

    /**
     * Positive while the discounted subtotal is under the delivery minimum: a 15.00 minimum with
     * 12.50 in the cart gives 2.50. Requires deliveryInfo to be present.
     */
    public double getAmountToMinimum() {
        return RestaurantStore.getSelectedLocation().deliveryInfo.getMinAmount() - getSubtotalAfterDiscount();
    }

    /**
     * Subtracts the discount that getDiscountAmount recomputes, then rounds to two places.
     */
    public double getSubtotalAfterDiscount() {
        return AppUtils.roundTwo(getSubtotal() - getDiscountAmount());
    }

    public CartItem getItem(int position) {
        return items.get(position);
    }

    public ArrayList<CartItem> getItems() {
        return items;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    /**
     * Recomputed from the current subtotal on each call, so a percent coupon follows later cart
     * changes while an amount coupon stays fixed.
     */
    public double getDiscountAmount() {
        if (coupon == null) {
            discountAmount = 0;
        } else {
            double percentOff = coupon.getPercentOff();
            double amountOff = coupon.getAmountOff();
            if (!Double.isNaN(percentOff)) {
                discountAmount = getSubtotal() * percentOff / 100;
            } else {
                discountAmount = amountOff;
            }
        }
        return discountAmount;
    }

    public String getInstructions() {
        return instructions;
    }

    /**
     * Flattens the cart into numbered keys: line i becomes itemObjectId, itemQty, itemOrderInst
     * and itemOptionCategories suffixed with i, and itemCount gives the number of lines. Money
     * fields are computed at call time from the current state. A delivery order needs
     * deliveryAddress set; other order types send the user's phone digits instead. Returns null on
     * any JSONException.
     */
    public JSONObject buildPaymentObject() {
        JSONObject paymentObject;
        try {
            paymentObject = new JSONObject();
            paymentObject.put("userObjectId", AppUser.getCurrent().getObjectId());
            paymentObject.put("appId", RestaurantStore.getAppId());
            paymentObject.put("deviceToken", Session.getDeviceId());
            paymentObject.put("locationObjectId", RestaurantStore.getSelectedLocation().getObjectId());
            paymentObject.put("paymentType", Session.getPaymentMethod().getType().name());
            paymentObject.put("itemsToPrep", getTotalQuantity());
            paymentObject.put("itemCount", items.size());
            int i = 0;

            for (CartItem cartItem : items) {
                paymentObject.put("itemObjectId" + i, cartItem.getItem().getId());
                paymentObject.put("itemQty" + i, cartItem.getQuantity());
                paymentObject.put("itemOrderInst" + i, cartItem.getInstructionsForChef());
                paymentObject.put("itemOptionCategories" + i, cartItem.getOptions().toJson());
                i++;
            }

            paymentObject.put("taxes", getTaxAmount());
            paymentObject.put("serviceFee", getServiceFee());
            paymentObject.put("totalAmount", AppUtils.roundTwo(getTotal()));
            paymentObject.put("orderOriginatedFrom", "phone");
            paymentObject.put("deviceType", "android");
            paymentObject.put("orderType", orderType.name());
            if(orderType == OrderType.Delivery) {
                deliveryAddress.writeDeliveryFields(paymentObject);
                paymentObject.put("orderDistance", deliveryAddress.getDistanceMiles());
                paymentObject.put("deliveryFee", getDeliveryFee());
            } else {
                String phoneNumber = AppUser.getCurrent().getPhoneNumber();
                phoneNumber = AppUtils.stripNonDigits(phoneNumber);
                paymentObject.put("userPhone", phoneNumber);
            }
            paymentObject.put("tipAmount", AppUtils.roundTwo(getFeeAmount(getFeeKey())));
            paymentObject.put("orderInstructions", instructions);
            paymentObject.put("subTotal", getSubtotal());
            // scheduledAt is sent only for a scheduled order; otherwise the key is absent.
            if (scheduledTime != null) {
                paymentObject.put("scheduledAt", AppUtils.toParseDate(scheduledTime));
            }

            if (getCoupon() != null) {
                paymentObject.put("couponCode", getCoupon().getCode());
                paymentObject.put("discountAmount", getDiscountAmount());
            }
            if (curbsideEnabled) {
                paymentObject.put("curbsidePickup", buildCurbsideJson());
            }

            System.out.println("paymentObject ===========> "+paymentObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return paymentObject;
    }

    public String getFeeKey() {
        return feeKey;
    }

    /**
     * Returns zero when the location has no service fee; otherwise the location's fee rule is
     * applied to the discounted subtotal.
     */
    public double getServiceFee() {
        LocationDetail locationDetail = RestaurantStore.getSelectedLocation();
        if (!locationDetail.hasServiceFee()) {
            return 0;
        }
        return locationDetail.serviceFee.computeFee(getSubtotalAfterDiscount());
    }

    public String getServiceFeeName() {
        LocationDetail locationDetail = RestaurantStore.getSelectedLocation();
        if (!locationDetail.hasServiceFee()) {
            return "";
        }
        return locationDetail.serviceFee.getDescription();
    }

    /**
     * Sums every line's total and rounds to two places; an empty cart gives 0.
     */
    public double getSubtotal() {
        double subtotal = 0;
        for (CartItem orderItem : items) {
            subtotal = subtotal + orderItem.getTotalPrice();
        }
        return AppUtils.roundTwo(subtotal);
    }

    public String getTipLabel() {
        if (orderType == OrderType.PickUp) {
            return "Tip Amount:";
        } else {
            return "Driver Tip:";
        }
    }

    /**
     * Adds the discounted subtotal, the delivery fee for delivery orders only, tax, the service
     * fee and the tip for the current key. Example: 36.00 after discount, a 3.00 fee, 2.88 tax, no
     * service fee and a 20% tip on a 40.00 subtotal (8.00) total 49.88.
     */
    public double getTotal() {
        return (orderType == OrderType.Delivery ? getSubtotalAfterDiscount() + getDeliveryFee() : getSubtotalAfterDiscount()) + getTaxAmount() + getServiceFee() + getFeeAmount(feeKey);
    }
}
