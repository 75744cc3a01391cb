/*
 * Checks that a menu whose roots are whole menus opens the tabbed menu screen, with one tab per
 * root, and that switching tabs changes which groups and items the list shows. The menu is built
 * from JSON into the selected location, and the live config, fetched from the API, is reapplied
 * with isMenuSameForAllLocation set to false. The finally block restores that flag and clears the
 * location's menu, so later tests see the store as loadStore left it.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import app.order.GroupDetail;
import app.order.ItemDetail;
import app.order.LocationDetail;
import app.order.Menu;
import app.order.RestaurantStore;
import app.theme.AppConfig;
import app.theme.AppTheme;
import freshbytes.salvatoreitalianrestaurant.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FragmentMenuActivityTest {

    /**
     * Lists item rows by name and group header rows as "#" plus their header text, sorted by the
     * TreeSet; the row count goes first because the set would drop repeated names.
     */
    static String shown(ListView list) {
        ListAdapter adapter = list.getAdapter();
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            names.add(row instanceof ItemDetail ? ((ItemDetail) row).getName() : "#" + ((TextView) adapter.getView(i, null, list)
                    .findViewById(com.stripe.android.R.id.header_title)).getText());
        }
        return adapter.getCount() + " " + names;
    }

    @Test
    public void menuRootsOpenTheTabbedMenuWhoseTabsSwitchTheListedGroupsAndLiveItems() throws Exception {
        CartActivityTest.loadStore("locDowntown");
        String url = AppConfig.apiBaseUrl + "config/" + RestaurantStore.getAppId();
        // The raw config comes from the same API the app uses, sent with the Parse application id
        // header; only data.config is kept so applyConfig can take it back.
        JSONObject config = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url)
                .header("X-Parse-Application-Id", AppConfig.parseAppId).build()).execute().body().string())
                .getJSONObject("data").getJSONObject("config");
        LocationDetail location = RestaurantStore.getSelectedLocation();
        // A menu with two whole menus as roots, filled as PaymentRequests.loadGroupAndItemDetails does.
        Menu menu = new Menu();
        // The org.json parser accepts the unquoted keys and values used here.
        JSONArray groups = new JSONArray("[{objectId:grpLunch,groupName:Lunch,groupType:MENU},{objectId:grpDinner,groupName:Dinner,"
                + "groupType:MENU},{objectId:grpL1,groupName:Pasta,parentGroup:{objectId:grpLunch}},{objectId:grpD1,groupName:Pizza,"
                + "parentGroup:{objectId:grpDinner}},{objectId:grpD2,groupName:Sweets,parentGroup:{objectId:grpDinner}}]");
        for (int i = 0; i < groups.length(); i++) menu.addGroup(new GroupDetail(groups.getJSONObject(i)));
        JSONArray items = new JSONArray("[{objectId:i1,itemName:Lasagna,itemPrice:16,groupDetailPointer:{objectId:grpL1}},"
                + "{objectId:i2,itemName:Risotto,live:false,groupDetailPointer:{objectId:grpL1}},"
                + "{objectId:i3,itemName:Margherita,itemPrice:12,groupDetailPointer:{objectId:grpD1}},"
                + "{objectId:i4,itemName:Tiramisu,itemPrice:7,groupDetailPointer:{objectId:grpD2}}]");
        for (int i = 0; i < items.length(); i++) menu.addItem(new ItemDetail(items.getJSONObject(i), menu));
        // The steps run in the order the comment above names: hierarchy, root order, then
        // completion with the same root ids.
        menu.buildHierarchy();
        ArrayList<String> rootIds = new ArrayList<>(Arrays.asList("grpLunch", "grpDinner"));
        menu.reorderGroups(rootIds);
        menu.onDownloadComplete(rootIds);
        // The current flag is saved so the finally block can put it back.
        boolean same = RestaurantStore.isMenuSameForAllLocation();
        try {
            // With the flag false, createMenuIntent picks FragmentMenuActivity for this menu, as
            // the next assert checks.
            config.getJSONObject("bizConfig").put("isMenuSameForAllLocation", false);
            RestaurantStore.applyConfig(config);
            location.setMenu(menu);

            Intent intent = AppTheme.createMenuIntent(RuntimeEnvironment.getApplication());
            assertEquals(FragmentMenuActivity.class.getName(), intent.getComponent().getClassName());
            FragmentMenuActivity activity = Robolectric.buildActivity(FragmentMenuActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.list);
            TabLayout tabs = activity.findViewById(R.id.root_menu_tabs);
            assertEquals(2, tabs.getTabCount());
            assertEquals("Lunch", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
            // The first root's group and its live item; the risotto is not live.
            assertEquals("2 [#Pasta, Lasagna]", shown(list));

            tabs.getTabAt(1).select();
            // The second tab, Dinner, has two groups, each with one item: 2 headers plus 2 items
            // make 4 rows.
            assertEquals("4 [#Pizza, #Sweets, Margherita, Tiramisu]", shown(list));
        } finally {
            config.getJSONObject("bizConfig").put("isMenuSameForAllLocation", same);
            RestaurantStore.applyConfig(config);
            // The location's menu is cleared so later tests do not see this hand-built menu.
            location.setMenu(null);
        }
    }
}
