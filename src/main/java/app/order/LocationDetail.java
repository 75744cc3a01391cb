/*
 * Models one store location parsed from JSON: address and contact details, hours for each order
 * type, fees and tax settings, delivery settings, and a menu loaded on demand. The hours maps feed
 * BusinessHours, both to answer whether the location is open and to build ordering time slots.
 * getAvailableDates calls getAvailableSlots for today and for each following day up to
 * RestaurantStore.getAheadDays. Times are taken in the location's timeZone through getNowCalendar.
 * Menu, distance and message requests go out through PaymentRequests or ApiClient callbacks, and
 * distance and message results are posted to the main thread.
 */
package app.order;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.api.ApiClient;
import app.api.BusinessHours;
import app.api.PaymentRequests;
import app.api.TimeRange;
import app.callback.OrderCallback;
import app.callback.ValidationCallback;
import app.order.Order.OrderType;
import app.checkout.model.GeoLocation;
import app.checkout.model.MediaCollection;
import app.theme.AppConfig;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetail {
    public String bizId;
    public String locationId;
    public String name;
    public String description;
    public String phoneNumber;
    public String zipCode;
    public String addressLine1;
    public String addressLine2;
    public String city;
    public String state;
    public String url;
    public String timeZone;
    public String appId;
    /**
     * Root-level menu group ids, passed to Menu.onDownloadComplete when a menu finishes loading.
     */
    public ArrayList<String> groupIds = new ArrayList<>();
    public double taxes, deliveryFee;
    public boolean curbsideEnabled;
    public String curbsideInstructions;
    public DeliveryFee deliveryInfo;
    public Fee serviceFee;
    public TaxTable taxConfig;
    public GeoLocation location;
    /**
     * Keys are copied as they appear in the JSON and are later looked up by
     * BusinessHours.getHoursForDay using the day name.
     */
    public HashMap<String, String> openHours = new HashMap<>();
    public HashMap<String, String> pickUpHours = new HashMap<>();
    public HashMap<String, String> deliveryHours = new HashMap<>();
    public MediaCollection media=new MediaCollection();
    /**
     * Filled from the response's "data" array by loadMessages, on the network callback thread.
     */
    public JSONArray messages;
    private Menu menu;
    /**
     * Created anew on each computeDistance call and used to post its results to the main thread.
     */
    private Handler handler;

    /**
     * A JSONException is only printed, so fields parsed before the failing key keep their values
     * and the rest keep their defaults.
     */
    public LocationDetail(JSONObject locationObject) {
        try {
            parseFrom(locationObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean hasTaxConfig() {
        return taxConfig != null && taxConfig.hasRates();
    }

    /**
     * Uses the hours for the given order type, including the fallbacks in getHours.
     */
    public boolean isOpenAt(Calendar now, OrderType type) {
        return BusinessHours.isOpenAt(now, getHours(type));
    }

    public boolean hasDeliveryInfo() {
        return deliveryInfo != null;
    }

    /**
     * Uses only the general openHours, whatever the order type.
     */
    public boolean isOpenNow() {
        return BusinessHours.isOpenAt(getNowCalendar(), getOpenHours());
    }

    public boolean hasServiceFee() {
        return serviceFee != null;
    }

    /**
     * Stores "lat,lng,city,state" in AppConfig.SAVED_LOCATION. location must be non-null.
     */
    public void saveLocationToConfig() {
        AppConfig.SAVED_LOCATION = getLocation().getLatitude()+","+getLocation().getLongitude()+","+getCity()+","+getState();
    }

    /**
     * Absent keys leave earlier values in place, except groupIds, which is cleared, and
     * deliveryInfo, serviceFee, curbside and taxConfig, which are reset. The three hours maps are
     * never cleared, so parsing again merges new keys into the old ones.
     */
    public void parseFrom(JSONObject locationDetail) throws JSONException {
        if(locationDetail.has("objectId"))         this.locationId = locationDetail.getString("objectId");
        if(locationDetail.has("bizId"))            this.bizId=locationDetail.getString("bizId");
        this.groupIds.clear();
        if(locationDetail.has("groupIds")) {
            JSONArray groupIdsArray = locationDetail.getJSONArray("groupIds");
            for(int i = 0; i<groupIdsArray.length(); i++) {
                String groupId = groupIdsArray.getString(i);
                groupIds.add(groupId);
            }
        }
        if(locationDetail.has("timeZone"))         this.timeZone = locationDetail.getString("timeZone");
        // An "appInfo" value that is not an object sets appId to null.
        if(locationDetail.has("appInfo")) {
            JSONObject o = locationDetail.optJSONObject("appInfo");
            if (o != null) {
                this.appId = o.optString("appId");
                String deviceToken = o.optString("deviceToken");
            }else{
                this.appId = null;
            }
        }
        if(locationDetail.has("name"))             this.name=locationDetail.getString("name");
        if(locationDetail.has("url"))             this.url=locationDetail.optString("url");
        if(locationDetail.has("desc"))              this.description=locationDetail.optString("desc");
        if(locationDetail.has("phoneNumber"))      this.phoneNumber = locationDetail.getString("phoneNumber");
        if(locationDetail.has("zipCode"))          this.zipCode = locationDetail.getString("zipCode");
        if(locationDetail.has("addLine1"))         this.addressLine1 = locationDetail.getString("addLine1");
        if(locationDetail.has("addLine2"))         this.addressLine2 = locationDetail.optString("addLine2");
        if(locationDetail.has("city"))             this.city = locationDetail.getString("city");
        if(locationDetail.has("state"))            this.state = locationDetail.getString("state");
        if(locationDetail.has("orderAcceptTime"))  locationDetail.getLong("orderAcceptTime");
        
        if(locationDetail.has("openHours")) {
            JSONObject openHrsObj = locationDetail.getJSONObject("openHours");
            for(Iterator<String> iter = openHrsObj.keys(); iter.hasNext();) {
                String key = iter.next();
                String open = openHrsObj.getString(key);
                this.openHours.put(key, open);
            }
        }

        if(locationDetail.has("pickUpHours")) {
            JSONObject pickUpHoursObj = locationDetail.getJSONObject("pickUpHours");
            for(Iterator<String> iter = pickUpHoursObj.keys(); iter.hasNext();) {
                String key = iter.next();
                String pickUpHr = pickUpHoursObj.getString(key);
                this.pickUpHours.put(key, pickUpHr);
            }
        }

        if(locationDetail.has("deliveryHours")) {
            JSONObject delHoursObj = locationDetail.getJSONObject("deliveryHours");
            for(Iterator<String> iter = delHoursObj.keys(); iter.hasNext();) {
                String key = iter.next();
                String delHr = delHoursObj.getString(key);
                this.deliveryHours.put(key, delHr);
            }
        }

        // media is replaced only when "mediaArray" is present. Otherwise the previous collection,
        // or an empty one, stays.
        if(locationDetail.has("mediaArray"))
            media = new MediaCollection(locationDetail.getJSONArray("mediaArray"));

        if(locationDetail.has("location")) {
            JSONObject locationObj = locationDetail.getJSONObject("location");
            this.location = new GeoLocation(locationObj);
        }

        // optDouble yields NaN when the value is not numeric.
        if (locationDetail.has("taxes"))  this.taxes=locationDetail.optDouble("taxes");
        if(locationDetail.has("estimatedPickUpTime")) {
            String estPickUpTime = locationDetail.optString("estimatedPickUpTime");
        }

        if(locationDetail.has("estimatedDeliveryTime")) {
            String estDeliveryTime = locationDetail.optString("estimatedDeliveryTime");
        }

        // "deliveryInfo" takes precedence over "deliveryConfig"; when neither is present,
        // deliveryInfo is null and getMaxDeliveryDistance would throw.
        if(locationDetail.has("deliveryInfo")) {
            JSONObject deliveryInfo = locationDetail.optJSONObject("deliveryInfo");
                this.deliveryInfo = new DeliveryInfo(deliveryInfo);
        }else if(locationDetail.has("deliveryConfig")) {
            JSONObject cfg = locationDetail.optJSONObject("deliveryConfig");
            this.deliveryInfo = new DeliveryConfig( cfg);
        }else{
            this.deliveryInfo = null;
        }

        if(locationDetail.has("logo")) {
            JSONObject logoObj = locationDetail.optJSONObject("logo");
            if (logoObj != null) {
                String url = logoObj.getString("url");
            }
        }

        // getJSONObject throws when "serviceFee" is not an object, which ends parsing before the
        // curbside and tax settings.
        if(locationDetail.has("serviceFee")) {
            JSONObject object = locationDetail.getJSONObject("serviceFee");
            serviceFee = new Fee(object);
        }else{
            serviceFee = null;
        }

        // When the object is present, enabled defaults to false and instructions to "". When it is
        // absent, instructions become null.
        if(locationDetail.has("curbsidePickup")) {
            JSONObject object = locationDetail.getJSONObject("curbsidePickup");
            this.curbsideEnabled = object.optBoolean("enabled", false);
            this.curbsideInstructions = object.optString("instructions", "");
        }else{
            this.curbsideEnabled = false;
            this.curbsideInstructions = null;
        }

        if(locationDetail.has("taxConfig")) {
            JSONObject object = locationDetail.optJSONObject("taxConfig");
            taxConfig = new TaxTable(object);
        }else{
            taxConfig = null;
        }

    }

    public void setMenu(Menu m) {
        this.menu = m;
    }

    /**
     * In shared-menu mode the store's fetch handles the request. Otherwise a menu already loaded
     * reports success at once, and a new one is filled, finished with this location's groupIds,
     * and stored before success is reported. On error nothing is stored, so the next call
     * downloads again. Calls made before a download completes each start their own.
     */
    public void loadMenu(OrderCallback callback) {
        if(RestaurantStore.isMenuSameForAllLocation()) {
            RestaurantStore.fetchMenu(callback);
            return;
        }
        if(getMenu() != null) {
            callback.onResult(null, null); // already loaded
            return;
        }
        Menu menu = new Menu();
        PaymentRequests.loadGroupAndItemDetails(getBizId(), getObjectId(), menu, new OrderCallback() {
            @Override
            public void onResult(ArrayList<String> result, String error) {
                if(error != null) callback.onResult(null, error);
                else {
                    menu.onDownloadComplete(groupIds);
                    LocationDetail.this.setMenu(menu);
                    callback.onResult(null, null);
                }
            }
        });
    }

    /**
     * Today is included only if slots remain after the current time. With getAheadDays 3, the next
     * three days are checked, each starting at midnight so the whole day is scanned. The result
     * holds today's current time but midnight for later days.
     */
    public ArrayList<Calendar> getAvailableDates(OrderType orderType) {
        Calendar now = getNowCalendar();

        ArrayList<Calendar> array = new ArrayList<>();
        // Check if there are available slots for today
        ArrayList<Calendar> availableSlots = getAvailableSlots(orderType, now);
        if (!availableSlots.isEmpty()) {
            array.add(now);
        }

        // Check for upcoming days
        for (int i = 1; i <= RestaurantStore.getAheadDays(); i++) {
            Calendar nextDay = (Calendar) now.clone();
            nextDay.set(Calendar.HOUR_OF_DAY, 0); // Start from midnight
            nextDay.set(Calendar.MINUTE, 0);
            nextDay.set(Calendar.SECOND, 0);
            nextDay.set(Calendar.MILLISECOND, 0);
            nextDay.add(Calendar.DAY_OF_MONTH, i);
            availableSlots = getAvailableSlots(orderType, nextDay);
            if (!availableSlots.isEmpty()) {
                array.add(nextDay);
            }
        }
        return array;
    }

    public String getBizId() {
        return bizId;
    }

    /**
     * Takes the current instant and expresses it in the location's timeZone through
     * BusinessHours.toCalendar.
     */
    public Calendar getNowCalendar() {
        return BusinessHours.toCalendar(Calendar.getInstance().getTime(), getTimeZone(), Boolean.TRUE);
    }

    /**
     * Compares appId and locationId. locationId must be non-null here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LocationDetail.class != o.getClass()) return false;
        LocationDetail that = (LocationDetail) o;
        return (appId != null? appId.equals(that.appId): that.appId == null) && locationId.equals(that.locationId);
    }

    /**
     * Builds a distance query from origin to this location with imperial units. It reports the
     * first row's first element's distance "value" through onResult, or the "error" object's
     * "errorMsg" through onError. Every callback runs on the main thread.
     */
    public void computeDistance(LatLng origin, final ValidationCallback callback){
        String apiUrl = AppConfig.mapsApiUrl + "?units=imperial&origins="+origin.latitude+","+origin.longitude;
        String latLong = "&destinations="+getLocation().getLatitude()+","+getLocation().getLongitude();
        apiUrl += latLong;
        String apiKey = "&key=" + AppConfig.mapsApiKey;
        apiUrl = apiUrl + apiKey;

        // Created before the request so both callbacks have a main-thread handler to post to.
        handler  = new Handler(Looper.getMainLooper());
        ApiClient.getRequest(apiUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("computeDistance failure ="+e.getMessage());
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read (and closed) here, off the main thread.
                final String json;
                try {
                    json = response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body goes through onFailure, so it still reaches
                    // onError on the main thread.
                    onFailure(call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any parsing failure, such as an empty "rows" array or a missing
                        // "distance", is reported through onError with the exception's message.
                        try {
                            // A failed HTTP status is reported as an error.
                            if (!response.isSuccessful()) {
                                callback.onError(response.message());
                            } else {
                                JSONObject obj = new JSONObject(json);
                                if (obj.has("rows")) {
                                    JSONArray rows = obj.getJSONArray("rows");
                                    JSONObject row = rows.getJSONObject(0);
                                    JSONArray elements = row.getJSONArray("elements");
                                    JSONObject element = elements.getJSONObject(0);
                                    JSONObject distance = element.getJSONObject("distance");
                                    Log.i("Distance======", distance.toString());
                                    String meters = distance.getString("value");
                                    callback.onResult(meters);
                                } else {
                                    JSONObject errorObject = obj.getJSONObject("error");
                                    String errorMsg = errorObject.getString("errorMsg");
                                    callback.onError(errorMsg);
                                }
                            }
                        } catch (Exception e) {
                            callback.onError(e.getMessage());
                        }
                    }
                });
            }
        });
        return;
    }

    /**
     * Fetches the location's messages into messages, then runs onLoaded on the main thread; a
     * failed request keeps the earlier ones.
     */
    public void loadMessages(final Runnable onLoaded) {
        // onLoaded never runs when the request fails or the JSON is bad, so callers must not wait
        // on it in those cases.
        ApiClient.getRequest(AppConfig.apiBaseUrl + "messages?locId=" + locationId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("loadMessages failure ="+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    messages = new JSONObject(response.body().string()).getJSONArray("data");
                    new Handler(Looper.getMainLooper()).post(onLoaded);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public GeoLocation getLocation() { return location; }
    public ArrayList<String> getGroupIds() { return groupIds; }

    @Override
    public int hashCode() {
        int result = appId != null?appId.hashCode():0;
        result = 31 * result + locationId.hashCode();

        return result;
    }

    /**
     * taxConfig must be set, so check hasTaxConfig first.
     */
    public Double getTaxAt(int type) { return taxConfig.getRate(type); }
    public String getAddressLine1() { return addressLine1; }
    public String getAddressLine2() { return addressLine2; }
    public String getAddress() { return addressLine1; }
    public String getSubtitle() { return getAddress(); }
    public String getCity() { return city; }
    public String getDescription() { return description; }
    public String getObjectId() { return locationId; }
    public String getName() { return name; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getState() {return state; }
    public String getUrl() { return url; }
    public String getZipCode() { return zipCode; }
    public int getMaxDeliveryDistance() { return deliveryInfo.getMaxRange();}

    @Override
    public String toString() {
        return "LocationDetail{" +
                "locId='" + locationId + '\'' +
                ", locName='" + name + '\'' +
                ", locDesc='" + description + '\'' +
                ", locPhoneNumber='" + phoneNumber + '\'' +
                ", locZipCode='" + zipCode + '\'' +
                ", locAddLine1='" + addressLine1 + '\'' +
                ", locAddLine2='" + addressLine2 + '\'' +
                ", locCity='" + city + '\'' +
                ", locState='" + state + '\'' +
                ", locURL='" + url + '\'' +
                '}';
    }
    /**
     * In shared-menu mode this returns the store's menu, and any menu stored through setMenu is
     * ignored.
     */
    public Menu getMenu() {
        if(RestaurantStore.isMenuSameForAllLocation()) {
            return RestaurantStore.getMenuData();
        }
        return menu;
    }

    /**
     * PickUp and Delivery fall back to openHours when their own map is empty. DineIn and any other
     * type use pickUpHours with no fallback.
     */
    public HashMap<String, String> getHours(OrderType orderType){
        switch (orderType) {
            case PickUp:
                return pickUpHours.isEmpty()? openHours:  pickUpHours;
            case Delivery:
                return deliveryHours.isEmpty()? openHours:  deliveryHours;
            case DineIn:
                return pickUpHours;
            default:
                return pickUpHours;
        }
    }

    public HashMap<String, String> getOpenHours() { return openHours; }
    /**
     * For each open period of the day, starts at now rounded down to the interval and steps
     * forward to the end of the period, excluding the end itself. It keeps times at or after the
     * period start and after the real current time plus an offset. Example: interval 15, now
     * 10:07, period 9:00 to 14:00, offset 20. Steps begin at 10:00, currentTime is 10:27, so the
     * slots are 10:30, 10:45 and so on up to 13:45. A period whose end is at or before its start
     * yields no slots.
     */
    public ArrayList<Calendar> getAvailableSlots(OrderType orderType, Calendar now) {

        ArrayList<Calendar> slots = new ArrayList<>();

        HashMap<String,String> hours = getHours(orderType);
        String dayName = BusinessHours.dayName(now.get(Calendar.DAY_OF_WEEK));

        ArrayList<TimeRange> openPeriods = BusinessHours.getHoursForDay(dayName, hours);
        // null means there are no hours for that day, which yields an empty list.
        if(openPeriods != null) {

            for(TimeRange tr: openPeriods) {
                Calendar startTime = (Calendar)now.clone();
                startTime.set(Calendar.HOUR_OF_DAY, tr.start.hour);
                startTime.set(Calendar.MINUTE, tr.start.minute);
                startTime.set(Calendar.SECOND, 0);
                startTime.set(Calendar.MILLISECOND, 0);

                Calendar endTime = (Calendar)now.clone();
                endTime.set(Calendar.HOUR_OF_DAY, tr.end.hour);
                endTime.set(Calendar.MINUTE, tr.end.minute);
                endTime.set(Calendar.SECOND, 0);
                endTime.set(Calendar.MILLISECOND, 0);

                Calendar iterator = (Calendar)now.clone();

                // Rounds down to the interval, for example minute 37 with a 15-minute interval
                // becomes 30.
                int minutes = iterator.get(Calendar.MINUTE) % RestaurantStore.getIntervalMins();
                iterator.set(Calendar.MINUTE, iterator.get(Calendar.MINUTE) - minutes);
                iterator.set(Calendar.SECOND, 0);
                iterator.set(Calendar.MILLISECOND, 0);
                // Types other than PickUp and Delivery use 15 minutes.
                int offsetMinutes = 15;
                if (orderType == OrderType.PickUp) {
                    offsetMinutes = RestaurantStore.getPickUpOffsetMins();
                }else if(orderType == OrderType.Delivery) {
                    offsetMinutes = RestaurantStore.getDeliveryOffsetMins();
                }
                // Always the real current time, even when a later day is passed in, so on later
                // days only the period start limits the slots.
                Calendar currentTime = getNowCalendar();
                currentTime.add(Calendar.MINUTE, offsetMinutes);


                while(iterator.before(endTime)) {
                    Calendar timeSlice = (Calendar)iterator.clone();
                    if((timeSlice.after(startTime) || timeSlice.equals(startTime)) && timeSlice.after(currentTime)) {
                        slots.add(timeSlice);
                    }
                    // Calendar is lenient by default, so minute 60 rolls over into the next hour.
                    iterator.set(Calendar.MINUTE, iterator.get(Calendar.MINUTE) + RestaurantStore.getIntervalMins());
                }
            }
        }

        return slots;
    }

    public double getTaxes() { return taxes; }
    public String getTimeZone() { return timeZone; }
}
