/*
 * Tests adding, editing and removing delivery addresses. A Robolectric shadow answers Geocoder
 * name lookups with a list the test sets, so the cart's delivery check sees chosen coordinates.
 * The first test walks the add form's required fields in order, saves, then checks the cart screen
 * for an address inside the area, one outside it, and one the geocoder cannot find. The second
 * test edits one of two saved addresses, first through a save the server refuses, and then clears
 * both addresses from an adapter row.
 */
package com.wl.usrapp;

import static com.wl.usrapp.CartActivityTest.alert;
import static com.wl.usrapp.CartActivityTest.message;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AddressAdapter;
import app.order.AppUser;
import app.order.CartManager;
import app.order.Session;
import app.theme.AppConfig;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddAddressActivityTest.GeocoderAnswer.class)
public class AddAddressActivityTest {

    /** The geocoder's answer, set by the test (no geocoding service runs here). */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * Static, so the test sets it just before the action that geocodes; it starts empty.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Returns the same list for any name and maxResults.
            return answer;
        }

        /**
         * Replaces the answer with a single US address at the given coordinates.
         */
        static void at(double lat, double lng) {
            Address address = new Address(Locale.US);
            address.setLatitude(lat);
            address.setLongitude(lng);
            answer = new ArrayList<>(Arrays.asList(address));
        }
    }

    final CartManager cart = CartManager.getInstance();

    /**
     * The list inside the most recent popup, used for both the delivery-address popup and the
     * state picker.
     */
    static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.groupList);
    }

    /**
     * Taps save and returns the message of the alert it raises.
     */
    static String saveAndAlert(AddAddressActivity add) {
        add.findViewById(R.id.footer_btn).performClick();
        return message(alert());
    }

    @Test
    public void addressAddedFromThePopupIsSavedAndCheckedForDelivery() throws Exception {
        CartActivityTest.loadStore("locDowntown");
        CartActivityTest.signUp();
        new CartActivityTest().fillCart();
        CartActivity cartScreen = Robolectric.buildActivity(CartActivity.class).setup().get();
        cartScreen.findViewById(R.id.order_type_delivery).performClick();
        // The delivery popup has two entries, and position 1 opens the add-address screen, which
        // follow waits for.
        assertEquals(2, popupList().getAdapter().getCount());
        popupList().performItemClick(null, 1, 0);
        AddAddressActivity add = Screens.follow(5000);

        // Each save with a field still empty shows that field's message, in the order name, phone,
        // address, city, state, zip.
        assertEquals(AppConfig.nameRequiredMessage, saveAndAlert(add));
        add.nameText.setText("Ann Lee");
        assertEquals(AppConfig.phoneRequiredMessage, saveAndAlert(add));
        add.phoneText.setText("2125550199");
        assertEquals(AppConfig.addressRequiredMessage, saveAndAlert(add));
        add.addressLine1.setText("1 Main St");
        assertEquals(AppConfig.cityRequiredMessage, saveAndAlert(add));
        add.cityText.setText("New York");
        assertEquals(AppConfig.stateRequiredMessage, saveAndAlert(add));
        add.stateText.performClick();
        // The state picker is keyed by position in AppConfig.stateNames, and the field shows the
        // abbreviation.
        popupList().performItemClick(null, Arrays.asList(AppConfig.stateNames).indexOf("New York"), 0);
        assertEquals("NY", add.stateText.getText().toString());
        assertEquals(AppConfig.zipRequiredMessage, saveAndAlert(add));
        add.zipcodeText.setText("10007");
        add.findViewById(R.id.footer_btn).performClick();
        assertTrue(Screens.waitUntil(add::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Fetches the user from the server, so the check reads the saved address rather than the
        // local copy.
        AppUser.getCurrent().fetch();
        assertEquals("1 Main St", AppUser.getCurrent().getDeliveryAddress().getJSONObject(0).getString("deliveryAddLine1"));

        // Inside the area and 0.4 mi away: deliverable, first fee tier.
        GeocoderAnswer.at(40.7100, -74.0000);
        // Acts as if the add screen returned RESULT_OK, so the cart picks up the new address and
        // geocodes it.
        shadowOf(cartScreen).receiveResult(new Intent(cartScreen, AddAddressActivity.class), Activity.RESULT_OK, null);
        assertTrue(Screens.waitUntil(() -> cartScreen.addressText.getText().toString().contains("1 Main St"), 20000));
        assertEquals("$2.99", cartScreen.deliveryCostText.getText().toString());

        // Outside the delivery polygon.
        GeocoderAnswer.at(40.8000, -73.9000);
        cartScreen.findViewById(R.id.order_type_delivery).performClick();
        popupList().performItemClick(null, 1, 0);
        // Outside the polygon the cart drops the delivery address and shows the not-available text
        // in both the alert and the address field.
        assertTrue(Screens.waitUntil(() -> cart.deliveryAddress == null, 20000));
        assertEquals(cartScreen.getString(R.string.NOT_AVAILABLE_FOR_DELIVERY), message(alert()));
        assertEquals(cartScreen.getString(R.string.NOT_AVAILABLE_FOR_DELIVERY), cartScreen.addressText.getText().toString());

        // Not found by the geocoder.
        GeocoderAnswer.answer = new ArrayList<>();
        cartScreen.findViewById(R.id.order_type_delivery).performClick();
        popupList().performItemClick(null, 1, 0);
        assertTrue(Screens.waitUntil(() -> cart.deliveryAddress == null && alert().isShowing()
                && message(alert()).contains("Please verify the address"), 20000));
    }

    @Test
    public void savedAddressIsEditedAndRemoved() throws Exception {
        CartActivityTest.loadStore("locDowntown");
        CartActivityTest.signUp();
        String other = "{\"name\":\"Bo\",\"phone\":\"2125550198\",\"deliveryAddLine1\":\"9 Side St\",\"deliveryAddLine2\":\"\","
                + "\"deliveryCity\":\"New York\",\"deliveryState\":\"NY\",\"deliveryZip\":\"10007\"}";
        // Two addresses are saved on the server and then read into the session before the edit
        // screen opens.
        AppUser.getCurrent().setDeliveryAddress(new org.json.JSONArray("[{\"name\":\"Ann\",\"phone\":\"2125550199\",\"deliveryAddLine1\":\"1 Main St\","
                + "\"deliveryAddLine2\":\"\",\"deliveryCity\":\"New York\",\"deliveryState\":\"NY\",\"deliveryZip\":\"10007\"}," + other + "]"));
        AppUser.getCurrent().save();
        Session.loadAddresses();
        // selectedIndex 0 opens the first saved address for editing, so the button reads Update
        // and the fields are filled in.
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("selectedIndex", 0)).setup().get();
        assertEquals("Update", edit.footerButton.getText().toString());
        assertEquals("1 Main St", edit.addressLine1.getText().toString());
        ((EditText) edit.findViewById(R.id.addressLine1)).setText("2 Main St");
        // A save the server refuses (here: with an email it cannot take), then Save again.
        AppUser.getCurrent().setEmail("not-an-email");
        edit.findViewById(R.id.footer_btn).performClick();
        assertTrue(Ui.shows("Email address format is invalid."));
        Ui.closeDialogs();
        AppUser.getCurrent().revert("email");
        edit.findViewById(R.id.footer_btn).performClick();
        assertTrue(Screens.waitUntil(edit::isFinishing, 20000));
        // After the save the edited address is last, both in the session and on the server, and
        // the other address moves to the front.
        assertEquals(2, Session.deliveryAddresses.size());
        assertEquals("2 Main St", Session.deliveryAddresses.get(1).getAddLine1());
        AppUser.getCurrent().fetch();
        assertEquals("9 Side St", AppUser.getCurrent().getDeliveryAddress().getJSONObject(0).getString("deliveryAddLine1"));
        assertEquals("2 Main St", AppUser.getCurrent().getDeliveryAddress().getJSONObject(1).getString("deliveryAddLine1"));

        AddressAdapter adapter = new AddressAdapter(edit, true);
        RecyclerView list = new RecyclerView(edit);
        list.setLayoutManager(new LinearLayoutManager(edit));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        // The same row is bound to position 0 each time, so each clear removes the current first
        // address and the count falls from 2 to 1 to 0.
        for (int left = 1; left >= 0; left--) {
            adapter.onBindViewHolder(row, 0);
            row.itemView.findViewById(R.id.clear).performClick();
            // A copy of the loop counter, so the lambda captures an effectively final value.
            int size = left;
            assertTrue(Screens.waitUntil(() -> Session.deliveryAddresses.size() == size, 20000));
        }
        AppUser.getCurrent().fetch();
        assertEquals(0, AppUser.getCurrent().getDeliveryAddress().length());
        // The row then holds the message, without the clear button.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.clear).getVisibility());
    }
}
