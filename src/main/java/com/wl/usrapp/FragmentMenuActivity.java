package com.wl.usrapp;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import app.order.GroupDetail;
import app.order.Menu;
import app.order.RestaurantStore;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * The menu screen for menus whose root groups are whole menus (type "MENU"): a tab per root menu
 * above the list, which shows the chosen menu's groups and live items.
 */
public class FragmentMenuActivity extends MenuWithoutFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Menu menu = RestaurantStore.getSelectedLocation().getMenu();

        LinearLayout baseContainer = (LinearLayout) findViewById(R.id.base_container);
        // Inflated against the container so it gets the container's layout params, but not
        // attached; index 0 then puts the tabs above whatever super.onCreate added.
        TabLayout tabs = (TabLayout) getLayoutInflater().inflate(R.layout.activity_fragment_menu, baseContainer, false);
        baseContainer.addView(tabs, 0);
        for (GroupDetail root : menu.getRootGroups()) {
            // Tabs follow getRootGroups order. The listener is added after this loop, so
            // preselecting a tab here does not run loadMenuCategories again.
            tabs.addTab(tabs.newTab().setText(root.getDisplayName()), root == menu.getSelectedGroup());
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is the index in getRootGroups, since tabs were added in that
                // order.
                menu.selectGroup(tab.getPosition());
                loadMenuCategories();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
