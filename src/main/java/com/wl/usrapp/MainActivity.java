/*
 * Home screen for the selected restaurant location. It shows the logo, a photo pager, the
 * description, the address, the open or closed status and the first message, plus a hidden detail
 * panel that offers map, call, website and collapse. Every value comes from
 * RestaurantStore.getSelectedLocation(), which must already be set when the activity object is
 * constructed, because the callIntent field reads it at that point. onCreate inflates
 * activity_main into the drawer layout's stub and then runs setupViews. The menu button opens the
 * menu after a delay through menuHandler, and calls go through a CALL_PHONE permission request
 * with code 1.
 */
package com.wl.usrapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;

import app.adapter.ImagePagerAdapter;
import app.adapter.LocationDetailAdapter;
import app.api.AppUtils;
import app.checkout.model.MediaCollection;
import app.order.LocationDetail;
import app.order.RestaurantStore;
import app.theme.AppTheme;

import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

import org.json.JSONObject;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    ImageView expandImage;
    LinearLayout locationDetailLayout;
    LinearLayout locationIconLayout ;

    /**
     * Holds the delayed menu launch posted in onClick; onDestroy clears it.
     */
    Handler menuHandler = new Handler();

    /**
     * Built once when the activity is created, from "tel:" plus the selected location's phone
     * number. callStore and onRequestPermissionsResult both start this same intent.
     */
    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + RestaurantStore.getSelectedLocation().getPhoneNumber()));

    /**
     * Must run after the stub is inflated, because every view looked up here comes from
     * activity_main.
     */
    private void setupViews() {
        expandImage = (ImageView) findViewById(R.id.img_expand);
        expandImage.setColorFilter(AppTheme.accentColor);

        findViewById(R.id.logo_layout).setOnClickListener(this);
        findViewById(R.id.location_address_layout).setOnClickListener(this);

        locationDetailLayout = (LinearLayout) findViewById(R.id.location_detail_backview);
        locationDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleLocationDetail();
            }
        });

        locationIconLayout = (LinearLayout) findViewById(R.id.locationIconMapLinLayout);
        locationIconLayout.setOnClickListener(this);

        Button menuButton = (Button) findViewById(R.id.menuBtn);
        menuButton.setOnClickListener(this);

        ListView locationDetailList = (ListView) findViewById(R.id.locationDetailList);
        LocationDetailAdapter adapter = new LocationDetailAdapter(context);
        locationDetailList.setAdapter(adapter);

        // Rows are handled by position only: 0 opens the map, 1 calls, 2 opens the website and 3
        // collapses the panel. Any other position does nothing.
        locationDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0: // open map
                        openMap();
                        break;
                    case 1: // call
                        callStore();
                        break;
                    case 2: // web site
                        openWebsite();
                        break;
                    case 3: // collapse
                        toggleLocationDetail();
                        break;
                }
            }
        });

        ImageView mapIconView = (ImageView) findViewById(R.id.mapIconSingleLocation);
        mapIconView.setColorFilter(AppTheme.accentColor);

        findViewById(R.id.dividerview).setBackgroundColor(AppTheme.accentColor);
        menuButton.setBackgroundColor(AppTheme.accentColor);

        // The pager gets an adapter only when the location has media with at least one URL;
        // otherwise it is left without one.
        MediaCollection mediaCollection = RestaurantStore.getSelectedLocation().media;
        if (mediaCollection != null) {
            ArrayList<String> mediaUrls = mediaCollection.getMediaUrls();
            if (mediaUrls.isEmpty() == false) {
                ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerSingleView);
                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(MainActivity.this, mediaUrls);
                viewPager.setAdapter(pagerAdapter);
            }
        }

        // Without a logo URL the layout's own logo view stays as inflated and nothing is loaded.
        if (RestaurantStore.getLogoUrl() != null) {
            ImageView logoImg = (ImageView) findViewById(R.id.logoSinViewImageVw);

            DrawableTypeRequest<String> builder = Glide.with(context).load(RestaurantStore.getLogoUrl());
            builder.placeholder(R.mipmap.placeholder_logo);

            builder.into(logoImg);
        }

        if (RestaurantStore.getSelectedLocation().getDescription() != null) {
            TextView descView = (TextView) findViewById(R.id.descSingleViewTxtVw);
            descView.setText(RestaurantStore.getSelectedLocation().getDescription());
        }

        if (RestaurantStore.getSelectedLocation().getAddress() != null) {
            TextView addressView = (TextView) findViewById(R.id.address_txt);
            addressView.setText(AppUtils.formatAddress(RestaurantStore.getSelectedLocation()));
        }

        LinearLayout messageLayout = (LinearLayout) findViewById(R.id.message_layout);
        messageLayout.setOnClickListener(this);
        TextView msgTitleTview = (TextView) findViewById(R.id.msg_title);
        TextView msgDescTview = (TextView) findViewById(R.id.msg_desc);
        TextView msgBtnTview = (TextView) findViewById(R.id.msg_btn);

        // Messages are requested here; once they arrive the panel shows the first one.
        final LocationDetail location = RestaurantStore.getSelectedLocation();
        // optJSONObject(0) returns null when the list is empty or its first entry is not an
        // object, so the panel keeps its layout text in that case.
        location.loadMessages(new Runnable() {
            @Override public void run() {
                JSONObject message = location.messages.optJSONObject(0);
                if (message != null) {
                    msgTitleTview.setText(message.optString("title"));
                    msgDescTview.setText(message.optString("desc"));
                    msgBtnTview.setText(message.optString("btnText"));
                }
            }
        });

        // The status is computed once during setup and does not refresh while the screen stays
        // open.
        updateOpenStatus();
    }

    /**
     * Builds a maps query of the form "loc:lat,lng (name)". For example, latitude 40.1, longitude
     * -74.2 and name "Main" give "loc:40.1,-74.2 (Main)".
     */
    public void openMap() {
        String name = RestaurantStore.getSelectedLocation().name;
        String query = "http://maps.google.com/maps?q=loc:" + RestaurantStore.getSelectedLocation().getLocation().getLatitude() + "," +
                RestaurantStore.getSelectedLocation().getLocation().getLongitude() + " (" + name + ")";
        Intent openMap = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
        startActivity(openMap);
    }

    public void openWebsite() {
        String url = RestaurantStore.getSelectedLocation().getUrl();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * When isOpenNow is true the screen shows "Open" with the green circle; otherwise it shows
     * "Closed" with the red one.
     */
    public void updateOpenStatus() {
        TextView openCloseIcon = (TextView) findViewById(R.id.openClosCircleColorTxtview);
        TextView openCloseText = (TextView) findViewById(R.id.openSingleViewTxtVw);

        boolean open = RestaurantStore.getSelectedLocation().isOpenNow();
        openCloseText.setText(open ? "Open" : "Closed");
        openCloseIcon.setBackgroundResource(open ? R.drawable.circular_textview_bg_green : R.drawable.circular_textview_bg_red);
    }

    /**
     * The logo, the map icon and the address all toggle the same detail panel.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuBtn:
                // Keeps the loading dialog up for a fixed 3000 ms before opening the menu; the
                // Runnable is dropped if the activity is destroyed during that time.
                final LoadingDialog loadingDialog = LoadingDialog.show(context, "", false, false, null);
                menuHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        loadingDialog.dismiss();
                        Intent menuIntent = AppTheme.createMenuIntent(context);
                        startActivity(menuIntent);
                    }
                }, 3000);
                break;

            case R.id.logo_layout:
            case R.id.locationIconMapLinLayout:
            case R.id.location_address_layout:
                toggleLocationDetail();
                break;

            case R.id.message_layout:
                startActivity(new Intent(context, NotificationMessages.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer base layout supplies the toolbar, the navigation list and the stub that
        // activity_main replaces.
        setContentView(R.layout.drawer00base);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);
        stub.setLayoutResource(R.layout.activity_main);
        stub.inflate();

        // The "MainActivity" string is the key passed to setupNavigation for this screen.
        setupNavigation((ListView) findViewById(R.id.left_drawer), "MainActivity");

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks before super stops the delayed menu launch from running on a
        // destroyed activity.
        menuHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
            break;
        }
    }

    /**
     * If the permission is missing, the call continues from onRequestPermissionsResult once it is
     * granted; otherwise the dial starts at once.
     */
    public void callStore() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * VISIBLE becomes GONE; any other state, including INVISIBLE, becomes VISIBLE.
     */
    public void toggleLocationDetail() {
        locationDetailLayout.setVisibility(locationDetailLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
