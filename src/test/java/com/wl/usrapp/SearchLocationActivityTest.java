/*
 * Exercises the location search screen. Geocoding is answered by the GeocoderAnswer shadow, whose
 * static result list geocodeTo replaces before each search. A search fills the dialog's street,
 * city and state fields. The screen geocodes the query, lists the store locations within its
 * search distance nearest first, and titles the list with the count and the query. An empty query
 * instead asks for location permission and uses a device position from the shadow LocationManager.
 * Choosing a location while the cart has items asks before clearing the cart, then opens
 * MainActivity with the new location selected.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.RestaurantStore;
import app.theme.AppConfig;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswer.class)
public class SearchLocationActivityTest {

    /**
     * One US Address carrying only coordinates, as a singleton list, so each search gets exactly
     * one geocoding result.
     */
    static void geocodeTo(double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setLatitude(lat);
        address.setLongitude(lng);
        GeocoderAnswer.answer = Collections.singletonList(address);
    }

    static void search(Dialog dialog, String street, String city, String state) {
        ((EditText) dialog.findViewById(R.id.edtStreet)).setText(street);
        ((EditText) dialog.findViewById(R.id.edtCity)).setText(city);
        ((EditText) dialog.findViewById(R.id.edtState)).setText(state);
        dialog.findViewById(R.id.btnSearch).performClick();
    }

    static String rowName(ListView list, int i) {
        // A null convertView makes the adapter inflate a new row, so a name can be read even for a
        // row that is not laid out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.locationNameTxt)).getText().toString();
    }

    @Test
    public void searchesNearestFirstAndChoosesALocationClearingTheCart() {
        CartActivityTest.loadStore("locDowntown");
        // With no saved location, the splash screen goes on to the search screen, which opens with
        // its search dialog showing.
        AppConfig.SAVED_LOCATION = "";
        Robolectric.buildActivity(SplashActivity.class).setup();
        SearchLocationActivity activity = Screens.follow(30000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = activity.findViewById(R.id.locationName);
        ListView list = activity.findViewById(R.id.location_list);

        geocodeTo(40.758, -73.985); // near Midtown
        search(dialog, "5th Avenue", "", "");
        assertTrue(Screens.waitUntil(() -> title.getText().toString().contains("5th"), 10000));
        assertEquals("2 locations near 5th Avenue, USA", title.getText().toString());
        // Idling the main looper lets the posted list layout run, so getChildCount counts laid-out
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, list.getChildCount());
        // The geocoded point lies nearer Midtown, so Midtown is listed first.
        assertEquals("Demo Italian Kitchen Midtown", rowName(list, 0));
        assertEquals("Demo Italian Kitchen Downtown", rowName(list, 1));

        CartManager.getInstance().clearCart();
        ItemDetail soda = RestaurantStore.getSelectedLocation().getMenu().getItemById("itmSoda");
        CartManager.getInstance().addItem(new CartItem(soda, soda.getOptionCategories().copy(), 2, ""));
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_view).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cart has one line with quantity 2, so the count in the message comes from
        // quantities, not lines.
        assertEquals("2 items from the cart will be cleared. Do you want to navigate away?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start can follow background work, so it is awaited. MainActivityTest.next gives the
        // started screen's class name.
        assertTrue(Screens.waitUntil(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), MainActivityTest.next());
        assertEquals("locMidtown", RestaurantStore.getSelectedLocation().getObjectId());
        assertEquals(0, CartManager.getInstance().getItemCount());
    }

    @Test
    public void eachSearchShowsItsOwnRowsWhileTheMapIsNotReady() {
        CartActivityTest.loadStore("locDowntown");
        AppConfig.SAVED_LOCATION = "";
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView title = activity.findViewById(R.id.locationName);
        ListView list = activity.findViewById(R.id.location_list);

        geocodeTo(40.758, -73.985); // near Midtown
        search(ShadowDialog.getLatestDialog(), "Times Square", "", "");
        assertTrue(Screens.waitUntil(() -> title.getText().toString().contains("Times"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Demo Italian Kitchen Midtown", ((TextView) list.getChildAt(0).findViewById(R.id.locationNameTxt)).getText().toString());

        // A second search with a point far from both stores replaces the first search's rows,
        // leaving the list empty.
        geocodeTo(42.65, -73.75); // Albany: none within the search distance
        // Tapping the search icon reopens the search dialog.
        activity.onClick(activity.findViewById(R.id.searchImgVw));
        search(ShadowDialog.getLatestDialog(), "", "Albany", "NY");
        assertTrue(Screens.waitUntil(() -> title.getText().toString().startsWith("0"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void myLocationSavedLocationCityStateAndPanels() {
        CartActivityTest.loadStore("locMidtown");
        // On return the saved location is searched again.
        ActivityController<SearchLocationActivity> controller = Robolectric.buildActivity(SearchLocationActivity.class).setup();
        SearchLocationActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.locationName);
        // With Midtown loaded, the saved location is searched when the screen opens.
        assertEquals("2 locations near New York, NY", title.getText().toString());

        // City and state far away: none within the search distance.
        geocodeTo(41.8781, -87.6298);
        activity.onClick(activity.findViewById(R.id.searchImgVw));
        search(ShadowDialog.getLatestDialog(), "", "Chicago", "IL");
        assertTrue(Screens.waitUntil(() -> title.getText().toString().startsWith("0"), 10000));
        // A city and state search is titled with the two joined by a comma, with no space.
        assertEquals("0 locations near Chicago,IL", title.getText().toString());

        // An empty search asks for the location permission, then uses the device position.
        activity.onClick(activity.findViewById(R.id.searchImgVw));
        search(ShadowDialog.getLatestDialog(), "", "", "");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is followed by a result delivered by hand, because Robolectric does not call
        // onRequestPermissionsResult itself.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Running the looper delivers the simulated position, and the title then names the device
        // as "You".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 locations near You", title.getText().toString());
        ListView list = activity.findViewById(R.id.location_list);
        // The point 40.71, -74.0 lies nearer Downtown, which comes first.
        assertEquals("Demo Italian Kitchen Downtown", rowName(list, 0));

        View map = activity.findViewById(R.id.map_layout), locations = activity.findViewById(R.id.location_list_layout);
        // arrowUp hides the map. arrowDown first brings the map back, and a second arrowDown hides
        // the list panel.
        activity.findViewById(R.id.arrowUp).performClick();
        assertEquals(View.GONE, map.getVisibility());
        activity.findViewById(R.id.arrowDown).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        activity.findViewById(R.id.arrowDown).performClick();
        assertEquals(View.GONE, locations.getVisibility());

        // With approximate location only, an empty search also uses the device position.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onClick(activity.findViewById(R.id.searchImgVw));
        // This search first changes the title away from "You", so the later check cannot pass on
        // the old text.
        search(ShadowDialog.getLatestDialog(), "", "Chicago", "IL");
        assertTrue(Screens.waitUntil(() -> title.getText().toString().startsWith("0"), 10000));
        activity.onClick(activity.findViewById(R.id.searchImgVw));
        search(ShadowDialog.getLatestDialog(), "", "", "");
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locationManager.simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 locations near You", title.getText().toString());

        // Updates still waited for end with the screen.
        activity.onClick(activity.findViewById(R.id.searchImgVw));
        search(ShadowDialog.getLatestDialog(), "", "", "");
        // An empty search that gets no position leaves its location listener registered.
        assertFalse(locationManager.getLocationUpdateListeners().isEmpty());
        // Pausing, stopping and destroying the screen removes every pending listener.
        controller.pause().stop().destroy();
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }
}
