/*
 * Checks the home screen for a selected location: the action bar's title, subtitle and cart count,
 * then the description, open state, photo pager, detail rows, today's hours and the drawer. Each
 * tap is checked through the next started intent. next() idles the main looper and turns that
 * intent into either a class name or an action-and-data string, so one assertEquals covers both
 * kinds. The last part builds a second screen, taps the menu button, and destroys the screen
 * before the delayed menu start could run.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.api.AppUtils;
import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.LocationDetail;
import app.order.RestaurantStore;
import app.theme.AppConfig;
import app.theme.AppTheme;
import freshbytes.salvatoreitalianrestaurant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {

    static String next() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void homeShowsTheLocationAndItsActionsAndDrawer() {
        CartActivityTest.loadStore("locMidtown");
        LocationDetail location = RestaurantStore.getSelectedLocation();
        ItemDetail soda = location.getMenu().getItemById("itmSoda");
        // Two lines of the same item with quantities 2 and 3 give the cart count of 5 expected in
        // the bar.
        CartManager.getInstance().addItem(new CartItem(soda, soda.getOptionCategories().copy(), 2, ""));
        CartManager.getInstance().addItem(new CartItem(soda, soda.getOptionCategories().copy(), 3, ""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the UI work posted during setup so the bar and the lists are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("Demo Italian Kitchen Midtown", ((TextView) bar.findViewById(com.stripe.android.R.id.action_bar_title)).getText().toString());
        assertEquals("250 Sample Avenue", ((TextView) bar.findViewById(com.stripe.android.R.id.action_bar_subtitle)).getText().toString());
        assertEquals("5", ((TextView) bar.findViewById(R.id.cart_text)).getText().toString());
        assertEquals("Our cozy trattoria near the park.", ((TextView) activity.findViewById(R.id.descSingleViewTxtVw)).getText().toString());
        // Compared with the location's own isOpenNow, so the assertion holds at any time of day.
        assertEquals(location.isOpenNow() ? "Open" : "Closed", ((TextView) activity.findViewById(R.id.openSingleViewTxtVw)).getText().toString());

        ViewPager photos = activity.findViewById(R.id.viewPagerSingleView);
        assertEquals(1, photos.getAdapter().getCount());
        photos.findViewById(R.id.imgVwpager).performClick();
        assertEquals(ImageActivity.class.getName(), next());

        ListView details = activity.findViewById(R.id.locationDetailList);
        // Row 0 opens a map view for the location's coordinates, labelled with its name.
        details.performItemClick(null, 0, 0);
        assertEquals("android.intent.action.VIEW http://maps.google.com/maps?q=loc:40.7549,-73.984 (Demo Italian Kitchen Midtown)", next());
        // Row 1 first asks for the call permission. The CALL intent only follows once a grant is
        // reported with request code 1.
        details.performItemClick(null, 1, 1);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("android.intent.action.CALL tel:2125550102", next());
        String url = location.url;
        location.url = "example.com";
        details.performItemClick(null, 2, 2);
        location.url = url;
        assertEquals("android.intent.action.VIEW http://example.com", next());
        // Row 3 is built directly from the adapter. Today's view is picked from an array in
        // Sunday-first order using getTodayIndex, and it takes the accent colour only while the
        // location is open.
        View hours = details.getAdapter().getView(3, null, details);
        TextView today = hours.findViewById(new int[]{R.id.sundayTxtVw, R.id.mondayTxtVw, R.id.tuesdayTxtVw, R.id.wednesdayTxtVw,
                R.id.thursdayTxtVw, R.id.fridayTxtVw, R.id.saturadayTxtVw}[AppUtils.getTodayIndex()]);
        assertEquals(AppConfig.DAY_NAMES[AppUtils.getTodayIndex()], today.getText().toString());
        assertEquals(location.isOpenNow(), today.getCurrentTextColor() == AppTheme.accentColor);

        activity.findViewById(R.id.menuBtn).performClick();
        // The menu starts after a delay; three seconds of looper time lets it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MenuWithoutFragmentActivity.class.getName(), next());

        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 1, 1);
        // Past orders live in another package, so the screen is compared by class name.
        assertEquals("com.wl.pastorder.PastOrderActivity", next());
        drawer.performItemClick(null, 2, 2);
        assertEquals(MyAccountActivity.class.getName(), next());
        drawer.performItemClick(null, 0, 0);
        assertEquals(SearchLocationActivity.class.getName(), next());
        // The cart is a singleton, so it is emptied to keep these lines out of later screens.
        CartManager.getInstance().clearCart();

        // Closed before the menu opens: no menu is started.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.get().findViewById(R.id.menuBtn).performClick();
        // The screen is destroyed before the looper runs the delayed start, and the assertion
        // below expects no start to survive that.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
