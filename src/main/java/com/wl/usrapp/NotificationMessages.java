package com.wl.usrapp;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.Toolbar;

import app.order.RestaurantStore;

import freshbytes.salvatoreitalianrestaurant.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationMessages extends BaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer00base);

        //1.Now we need a Toolbar to replace the ActionBar.
        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        //2.remove the toolbar's content insets
        toolbar.setContentInsetsAbsolute(0,0);

        //3.imp also we need to set this as the ActionBar with:
        setSupportActionBar(toolbar);

        // inflate the view from a predefined XML layout
        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);

        // set layout to stub and inflate
        stub.setLayoutResource(R.layout.activity_notification_messages);
        // The stub must be inflated before looking up the drawer list, since left_drawer is only
        // reachable once the stub is replaced in the layout.
        stub.inflate();
        // Now find the Drawer View
        ListView drawerListView =(ListView) findViewById(R.id.left_drawer);
        setupNavigation(drawerListView,"Messages");

        // Lists the selected location's messages as the home screen loaded them.
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        JSONArray messages = RestaurantStore.getSelectedLocation().messages;
        for (int i = 0; messages != null && i < messages.length(); i++) {
            Map<String, String> row = new HashMap<>();
            row.put("title", messages.optJSONObject(i).optString("title"));
            row.put("desc", messages.optJSONObject(i).optString("desc"));
            rows.add(row);
        }
        ListView messageList = (ListView) findViewById(R.id.message_list);
        messageList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "desc"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void  bindViews(){
        super.bindViews();

        // Runs after the base binding so the back arrow replaces whatever icon the base class set.
        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);

    }
}
