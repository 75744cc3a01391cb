/*
 * Copies the server, API, maps and payment settings from string resources into static fields on
 * AppConfig and RestaurantStore, so init must run before any code that reads those fields.
 */
package support.startup;

import android.content.Context;
import android.content.res.Resources;

import app.order.RestaurantStore;
import app.theme.AppConfig;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Runs first in App.onCreate: loads the settings from res/values/settings.xml.
 */
public class Startup {

    public static void init(Context context) {
        Resources res = context.getResources();
        AppConfig.parseServerUrl = res.getString(R.string.parse_server_url);
        AppConfig.parseAppId = res.getString(R.string.parse_app_id);
        AppConfig.apiBaseUrl = res.getString(R.string.api_base_url);
        AppConfig.mapsApiUrl = res.getString(R.string.maps_api_url);
        AppConfig.mapsApiKey = res.getString(R.string.maps_api_key);
        AppConfig.cardTokenUrl = res.getString(R.string.card_token_url);
        AppConfig.stripePublishableKey = res.getString(R.string.stripe_publishable_key);
        // The restaurant id goes on RestaurantStore, not AppConfig; the item test passes
        // RestaurantStore.getAppId() when loading locations.
        RestaurantStore.appId = res.getString(R.string.restaurant_app_id);
    }
}
