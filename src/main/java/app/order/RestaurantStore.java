/*
 * Holds app-wide restaurant state in static fields: brand name, logo, media, location list with an
 * id index, the selected location, the shared menu and scheduling settings. applyConfig fills the
 * brand, theme, group ids and schedule values from a configuration JSON. addLocation builds the
 * location list, and selectLocation switches location, starts loading its menu and resets the
 * cart. fetchMenu downloads the shared menu once and then serves the cached copy.
 */
package app.order;

import app.api.AppUtils;
import app.api.PaymentRequests;
import app.callback.OrderCallback;
import app.checkout.model.MediaHolder;
import app.theme.AppTheme;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantStore {
    public static String appId = "YOUR_APP_ID";
    private static boolean isLive = false;
    private static String name, logoUrl;
    private static MediaHolder media;
    private static Menu menuData;
    private static LocationDetail selectedLocation;
    /**
     * Lookup by object id; clearLocations empties it with the list.
     */
    private static HashMap<String, LocationDetail> locationsById = new HashMap<>();
    private static ArrayList<LocationDetail> locations = new ArrayList<LocationDetail>();
    private static ArrayList<String> groupIds = new ArrayList<String>();
    /**
     * Scheduling defaults in minutes and days; applyConfig overrides each one only when bizConfig
     * carries its key.
     */
    private static int intervalMins = 15, aheadDays = 2, pickUpOffsetMins = 15, deliveryOffsetMins = 40;
    private static boolean menuSameForAllLocation = true;

    /**
     * The first location added becomes the selected one. A later location with the same object id
     * replaces the map entry but is appended to the list again.
     */
    public static void addLocation(LocationDetail location) {
        locationsById.put(location.getObjectId(), location);
        if (selectedLocation == null) {
            selectedLocation = location;
        }
        locations.add(location);
    }

    /**
     * Also drops the selection, so the next addLocation selects its location.
     */
    public static void clearLocations() {
        locations.clear();
        locationsById.clear();
        selectedLocation = null;
    }

    /**
     * Throws if the locations have different menus. With a cached menu, the callback fires at once
     * with both arguments null. Otherwise a new Menu is filled by loadGroupAndItemDetails,
     * finished with the current group ids, cached and reported the same way. On error the message
     * is passed on and nothing is cached, so a later call retries.
     */
    static void fetchMenu(OrderCallback callback) {
        if (!isMenuSameForAllLocation())
            throw new IllegalStateException("Menu must be same for all locations");
        if (getMenuData() != null) {
            callback.onResult(null, null);
        } else {
            final Menu menu = new Menu();
            PaymentRequests.loadGroupAndItemDetails(getAppId(), null, menu, new OrderCallback() {
                @Override
                public void onResult(ArrayList<String> orderObjectIds, String errorMessage) {
                    if (errorMessage != null) {
                        callback.onResult(null, errorMessage);
                    } else {

                        menu.onDownloadComplete(groupIds);
                        setMenuData(menu);
                        callback.onResult(null, null);
                    }
                }
            });
        }
    }

    public static LocationDetail getSelectedLocation() {
        return selectedLocation;

    }

    public static ArrayList<LocationDetail> getLocations() {
        return locations;
    }

    public static String getAppId() {
        return appId;
    }

    public static LocationDetail getLocation(String objectId) {
        return locationsById.get(objectId);
    }

    public static String getLogoUrl() {
        return logoUrl;
    }

    static Menu getMenuData() {
        return menuData;
    }

    private static void setMenuData(Menu menuData) {
        RestaurantStore.menuData = menuData;
    }

    public static String getName() {
        return name;
    }

    public static ArrayList<String> getGroupIds() {
        return groupIds;
    }

    public static int getAheadDays() {
        return aheadDays;
    }

    public static int getIntervalMins() {
        return intervalMins;
    }

    public static int getPickUpOffsetMins() {
        return pickUpOffsetMins;
    }

    public static int getDeliveryOffsetMins() {
        return deliveryOffsetMins;
    }

    public static boolean isLive() {
        return isLive;
    }

    public static boolean isMenuSameForAllLocation() {
        return menuSameForAllLocation;
    }

    public static int getLocationCount() {
        return locations.size();
    }

    /**
     * Requires name; the other keys are optional. groupIds is cleared before refilling, so a
     * config without groupIds leaves it empty. Schedule values keep their previous values when
     * their key is missing; optInt yields 0 when a key is present but not numeric.
     */
    public static void applyConfig(JSONObject responseJson) throws JSONException {
        name = responseJson.getString("name");
        isLive=responseJson.optBoolean("isLive",false);
        if (responseJson.has("logoURL")) {
            logoUrl = responseJson.getString("logoURL");
        }
        media=new MediaHolder(responseJson.optJSONObject("media"));
        applyTheme(responseJson.optJSONObject("usrAppConfig"));
        groupIds.clear();
        if (responseJson.has("groupIds")) {
            JSONArray groupArray = responseJson.getJSONArray("groupIds");
            for (int i = 0; i < groupArray.length(); i++) {
                groupIds.add(groupArray.getString(i));
            }
        }
        if (responseJson.has("bizConfig")) {
            JSONObject bizConfigJson = responseJson.getJSONObject("bizConfig");
            if (bizConfigJson.has("schAheadDays")) {
                aheadDays = bizConfigJson.optInt("schAheadDays");
            }
            if (bizConfigJson.has("schIntervalMins")) {
                intervalMins = bizConfigJson.optInt("schIntervalMins");
            }
            if (bizConfigJson.has("schPickUpOffsetMins")) {
                pickUpOffsetMins = bizConfigJson.optInt("schPickUpOffsetMins");
            }
            if (bizConfigJson.has("schDeliveryOffsetMins")) {
                deliveryOffsetMins = bizConfigJson.optInt("schDeliveryOffsetMins");
            }
            if (bizConfigJson.has("isMenuSameForAllLocation")) {
                menuSameForAllLocation = bizConfigJson.getBoolean("isMenuSameForAllLocation");
            }
        }
    }

    /**
     * Each color comes from parseRgbaColor on the key's string, which is empty when the key is
     * absent. The mere presence of menuType sets List, whatever its value; isChefInstructionHidden
     * is applied only when present.
     */
    private static void applyTheme(JSONObject themeJson) {
        AppTheme.accentColor=AppUtils.parseRgbaColor(themeJson.optString("accentColor"));
        AppTheme.primaryColor=AppUtils.parseRgbaColor(themeJson.optString("primaryColor"));
        AppTheme.secondaryColor1=AppUtils.parseRgbaColor(themeJson.optString("secondaryColor1"));
        AppTheme.secondaryColor2=AppUtils.parseRgbaColor(themeJson.optString("secondaryColor2"));
        AppTheme.textColor=AppUtils.parseRgbaColor(themeJson.optString("textColor"));
        if(themeJson.has("menuType")){
            AppTheme.menuType=AppTheme.MenuType.List;
        }
        if(themeJson.has("isChefInstructionHidden")){
            AppTheme.setChefInstructionHidden(themeJson.optBoolean("isChefInstructionHidden",false));
        }
    }

    /**
     * The location is saved and selected before loadMenu is called. The cart is reset after
     * loading starts, which clears the items and address chosen for the previous location.
     */
    public static void selectLocation(LocationDetail location, OrderCallback callback) {
        location.saveLocationToConfig();
        selectedLocation = location;
        location.loadMenu(callback);
        CartManager.getInstance().reset();
    }
}
