/*
 * Lets the user find a store among RestaurantStore's locations by address search, device location
 * or a saved location, and shows the matches as a numbered list and as numbered map markers. Every
 * path ends in filterLocationsNear, which refills the shared locations list with stores within the
 * configured distance, sorts it nearest first and redraws the list and markers. One progress
 * dialog covers each lookup and is dismissed by the step that finishes it. Choosing a store, from
 * a row or a marker info window, may first ask to clear the cart, then records the choice with
 * RestaurantStore and opens MainActivity.
 */
package com.wl.usrapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.adapter.LocationListAdapter;
import app.adapter.LocationSelectListener;
import app.api.AppUtils;
import app.api.DialogHelper;
import app.api.ResultCallback;
import app.callback.OrderCallback;
import app.order.CartManager;
import app.order.LocationDetail;
import app.order.MarkerData;
import app.order.RestaurantStore;
import app.theme.AppConfig;
import app.theme.AppTheme;

import freshbytes.salvatoreitalianrestaurant.R;

import lib.progress.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchLocationActivity extends BaseActivity implements LocationSelectListener,
        OnMapReadyCallback,
        DialogHelper.SearchListener,
        LocationListener
{

    /**
     * The adapter is built on this list object, and filterLocationsNear clears and refills it in
     * place, so the adapter and refreshMarkers read the same entries.
     */
    ArrayList<LocationDetail> locations = new ArrayList<>();
    LinearLayout locationListLayout, mapLayout, searchBarLayout;
    LocationListAdapter locationAdapter;
    Dialog searchDialog;
    ImageView arrowUpView, arrowDownView;
    TextView locationNameView;
    LoadingDialog progressDialog;

    // Declaring a Location Manager
    protected LocationManager locationManager;
    /*
     * ===============================================================
     * SETUP VIEW
     * ===============================================================
     */
    private void setupViews(){
        // Contents layout
        locationListLayout = (LinearLayout) findViewById(R.id.location_list_layout);
        mapLayout = (LinearLayout) findViewById(R.id.map_layout);
        searchBarLayout = (LinearLayout) findViewById(R.id.search_bar_layout);

        // arrows
        arrowDownView = findViewById(R.id.arrowDown);
        // Both arrows are tinted white and routed to this activity's onClick, where arrowUp
        // expands the list panel and arrowDown expands the map panel.
        arrowDownView.setColorFilter(Color.WHITE);
        arrowDownView.setOnClickListener(this);
        arrowUpView = findViewById(R.id.arrowUp);
        arrowUpView.setColorFilter(Color.WHITE);
        arrowUpView.setOnClickListener(this);

        // location name
        locationNameView = (TextView) findViewById(R.id.locationName);

        // search
        ImageView searchBtn = (ImageView) findViewById(R.id.searchImgVw);
        searchBtn.setOnClickListener(this);

        // List view setup for locations list
        ListView listView = (ListView) findViewById(R.id.location_list);
        // The adapter reports row choices back through locationSelectListener to
        // onLocationSelected.
        locationAdapter = new LocationListAdapter(this, locations);
        locationAdapter.locationSelectListener = this;
        listView.setAdapter(locationAdapter);

        // Runs last because it reads mapLayout, locationListLayout, searchBarLayout and both
        // arrows, which must already be found.
        resizePanels();
    }

    void requestLocation(){
        // The request is made only when neither permission is held; with either one, updates are
        // requested.
        if(
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ){
            // Only fine location is requested, with request code 1; the answer arrives in
            // onRequestPermissionsResult, which starts the updates if it was granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,},
                    1
            );
            // The loading dialog is closed in both branches, so the wait for a permission answer
            // or a first fix runs without it.
            progressDialog.dismiss();
        }else {
            progressDialog.dismiss();

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A zero interval and zero distance ask for every fix from both providers;
            // onLocationChanged removes this listener after the first non-null fix, so whichever
            // provider answers first wins.
            String provider = LocationManager.GPS_PROVIDER;
            // Request updates from the GPS and network providers
            locationManager.requestLocationUpdates(
                    provider,
                    0L,
                    0.0F,
                    this);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0L,
                    0.0F,
                    this
            );
        }
    }

    /**
     * Stores the chosen location through RestaurantStore while the loading dialog is up; on error
     * an alert shows the message and the user stays here, otherwise MainActivity starts. This
     * activity is not finished, so it stays on the back stack.
     */
    void chooseLocation(final LocationDetail detail){
        progressDialog.show();
        RestaurantStore.selectLocation(detail, new OrderCallback() {
            @Override
            public void onResult(ArrayList<String> result, String errorMsg) {
                progressDialog.dismiss();
                if(errorMsg != null){
                    AppUtils.createAlert(context, "Error", errorMsg, "Ok").show();
                }else{
                    startActivity(new Intent(context, MainActivity.class));
                }
            }
        });
    }

    /*
     * ===============================================================
     * MANAGE VIEWS
     * ===============================================================
     */
    void resizePanels(){
        // Map Panel
        ViewGroup.LayoutParams params = mapLayout.getLayoutParams();
        // Each panel gets half of the height left after the fixed bars: with a 1920 px screen and
        // a 320 px offset, each is 960 - 160 = 800 px.
        params.height = getScreenHeight()/2 - getPanelOffset()/2;
        mapLayout.setLayoutParams(params);
        mapLayout.setVisibility(View.VISIBLE);

        // Location List Panel
        ViewGroup.LayoutParams listParams = locationListLayout.getLayoutParams();
        listParams.height = getScreenHeight()/2 - getPanelOffset()/2;
        locationListLayout.setLayoutParams(listParams);
        locationListLayout.setVisibility(View.VISIBLE);

        // Both arrows enabled marks the split state, which showListPanel and showMapPanel test to
        // decide whether to expand a panel or restore the split.
        arrowUpView.setEnabled(true);
        arrowDownView.setEnabled(true);
    }

    /**
     * Zero means not yet measured, so the sum of the nav bar, search bar and status bar heights is
     * computed on first use and kept; a sum of zero is recomputed on every call.
     */
    int cachedPanelOffset = 0;
    int getPanelOffset(){
        if(cachedPanelOffset == 0){
            cachedPanelOffset =
                    navBar.getLayoutParams().height
                            + searchBarLayout.getLayoutParams().height
                            + getStatusBarHeight();
        }
        return cachedPanelOffset;
    }

    /**
     * Used when the search form is submitted empty: starts a device-location lookup and closes the
     * search dialog if it is open.
     */
    void locateAndDismissSearch(){
        requestLocation();
        if(searchDialog.isShowing())
            searchDialog.dismiss();
    }

    /*
     * ===============================================================
     * MANAGE ACTIONS
     * ===============================================================
     */
    void showListPanel(){
        // In the split state, or when the list is already expanded, the list takes the full
        // remaining height, the map is hidden and arrowUp is disabled. When the map is the
        // expanded panel (arrowDown disabled and the list gone), the press restores the split
        // instead.
        if(arrowDownView.isEnabled() || locationListLayout.getVisibility() != View.GONE){
            ViewGroup.LayoutParams params = locationListLayout.getLayoutParams();
            params.height = getScreenHeight() - getPanelOffset();
            locationListLayout.setLayoutParams(params);
            arrowUpView.setEnabled(false);

            mapLayout.setVisibility(View.GONE);

        }else{
            resizePanels();
        }
    }

    void showMapPanel(){
        // Mirror of showListPanel for arrowDown: expands the map unless the list is the expanded
        // panel, in which case the split is restored.
        if(arrowUpView.isEnabled() || mapLayout.getVisibility() != View.GONE) {
            arrowDownView.setEnabled(false);

            // Map Panel
            ViewGroup.LayoutParams params = mapLayout.getLayoutParams();
            params.height = getScreenHeight() - getPanelOffset();
            mapLayout.setLayoutParams(params);

            locationListLayout.setVisibility(View.GONE);
        }else{
            resizePanels();
        }

    }

    /**
     * The dialog is built once here and reused by onClick and onCreate; its form submits to
     * onSearch through searchListener.
     */
    void createSearchDialog(){
        DialogHelper dialogHelper = new DialogHelper();
        searchDialog = dialogHelper.showSearchDialog(this);
        dialogHelper.searchListener = this;
    }

    /**
     * Keeps stores whose straight-line distance to searchCoord is under
     * AppConfig.MAX_SEARCH_DISTANCE miles, skipping stores without coordinates. The distance in
     * meters becomes each kept store's sort key; for example, a store 8,000 m away is kept if
     * 8,000 times METERS_TO_MILES is below the limit, and sorts before one 12,000 m away.
     */
    public void filterLocationsNear(LatLng searchCoord) {
        locations.clear();
        Location searchLocation;
        for(LocationDetail loc : RestaurantStore.getLocations()){
            if(loc.location == null) continue;

            Location storeLocation = new Location("");
            storeLocation.setLatitude(loc.location.getLatitude());
            storeLocation.setLongitude(loc.location.getLongitude());

            searchLocation = new Location("");
            searchLocation.setLatitude(searchCoord.latitude);
            searchLocation.setLongitude(searchCoord.longitude);

            // Location.distanceTo returns meters, hence the conversion before comparing with the
            // mile limit.
            double distance = storeLocation.distanceTo(searchLocation);
            double distanceInMiles = distance * AppConfig.METERS_TO_MILES;
            if(
                    distanceInMiles < AppConfig.MAX_SEARCH_DISTANCE
                    ) {
                // deliveryFee holds the raw distance in meters here, which sortAndRefresh
                // compares.
                loc.deliveryFee = distance;
                locations.add(loc);
            }
        }
        sortAndRefresh();
    }

    /**
     * Geocodes the typed address; a null coordinate is turned into an IOException so it takes the
     * same dismiss-and-toast path as a failure. On success the list is filtered and labelled "N
     * locations near <address>", and updateLocationName closes the loading dialog.
     */
    public void searchAddress(final String address) {
        try {
            final SearchLocationActivity activity = this;
            AppUtils.geocodeAddress(this, address, new ResultCallback<LatLng>(){
                @Override
                public void onSuccess(LatLng latLng) {
                    try {
                        if (latLng == null) {
                            throw new IOException("Could not found searched Address!");
                        } else {
                            filterLocationsNear(latLng);
                            // Set Name for the current location view
                            updateLocationName(address);
                        }
                    }catch (IOException ex){
                        progressDialog.dismiss();
                        AppUtils.showToast(activity, ex.getLocalizedMessage());
                    }
                }

                @Override
                public void onError(String msg) {
                    progressDialog.dismiss();
                    AppUtils.showToast(activity, msg);
                }
            });
        }catch (Exception ex){
            // Covers failures thrown while starting the geocode call; the dialog is closed so the
            // screen is not left blocked.
            ex.printStackTrace();
            progressDialog.dismiss();
        }
    }
    /**
     * Ascending distance puts the nearest store first; refreshMarkers then numbers marker i of the
     * converted list as i + 1.
     */
    void sortAndRefresh(){
        // sort the list
        Collections.sort(locations, new Comparator<LocationDetail>() {
            @Override
            public int compare(LocationDetail lhs, LocationDetail rhs) {
                return Double.compare(lhs.deliveryFee, rhs.deliveryFee);
            }
        });
        refreshMarkers();
    }

    void handleLocationSelection(final LocationDetail detail){
        // ask for confirmation if a new location is selected.
        if(RestaurantStore.getSelectedLocation() != null &&
                !detail.getObjectId().equals(RestaurantStore.getSelectedLocation().getObjectId()
                ) &&
                CartManager.getInstance().getItemCount() > 0
                ) {
            // Switching stores with items in the cart needs confirmation because the cart is
            // cleared first; reselecting the same store by objectId, or having an empty cart, goes
            // straight through.
            confirmCartClear(detail);
        } else {
            chooseLocation(detail);
        }
    }

    void notifyAdapter(){
        locationAdapter.notifyDataSetChanged();
    }
    /**
     * An empty term gives, for example, "3 locations " with no place name.
     */
    void updateLocationName(String searchTerm){
        int locCount = locations.size();
        // For example, 3 with "Rome" gives "3 locations near Rome", 1 gives "1 location near
        // Rome" and 0 gives "0 locations near Rome".
        String locString = locCount != 1 ? "locations " : "location ";
        String locationName;
        if(searchTerm.isEmpty())
            locationName = locCount + " " + locString;
        else
            locationName = locCount + " " + locString + "near " + searchTerm;
        locationNameView.setText(locationName);
        // This is the last step of each successful search path, so it also closes the loading
        // dialog.
        progressDialog.dismiss();
    }

    /*
     * ===============================================================
     * CALLBACKS
     * ===============================================================
     */
    @Override
    public void onLocationSelected(LocationDetail location) {
        handleLocationSelection(location);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored so refreshMarkers and moveCamera can use the map; until this runs they see null.
        this.googleMap = googleMap;
        if (this.googleMap == null) {
            Log.d("SearchLocationActivity", "unable to create maps");
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // The my-location layer needs fine permission; without it the layer stays off and the
            // rest of the map works.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    ) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Each marker's tag is the snippet set in refreshMarkers, used as the key for
                    // RestaurantStore.getLocation; a key with no store gives null and the click is
                    // ignored.
                    LocationDetail detail = RestaurantStore.getLocation(marker.getTag().toString());
                    if (detail != null) {
                        handleLocationSelection(detail);
                    }
                }
            });
            // Draws markers for any stores filtered before the map became ready.
            refreshMarkers();
        }
    }

    @Override
    public void onSearch(String street, String city, String state) {
        // The dialog shown here is dismissed by whichever search path follows.
        progressDialog.show();
        if(street.isEmpty() && city.isEmpty() && state.isEmpty()){
            locateAndDismissSearch();
        }else {
            // A street is searched alone with ", USA" added, and city and state are ignored;
            // otherwise both city and state are needed, joined as "city,state". With only one of
            // the two the query stays empty and that empty string is geocoded.
            String query = "";
            if (!street.isEmpty()) {
                query = street + ", " + "USA";
            } else if (!city.isEmpty() && !state.isEmpty()) {
                query = city + "," + state;
            }
            searchAddress(query);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchImgVw:
                searchDialog.show();
                break;
            case R.id.arrowUp:
                showListPanel();
                break;
            case R.id.arrowDown:
                showMapPanel();
                break;
            default:
                break;
        }
    }

    /*
     * ===============================================================
     * Activity Callbacks
     * ===============================================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer00base);

        // do initializations
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // The shared drawer layout is set first, and this screen's own layout is inflated into its
        // ViewStub.
        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);
        stub.setLayoutResource(R.layout.activity_search_location);
        stub.inflate();

        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        setupNavigation(drawerList, "SearchLocation");

        setActionBarMode(ActionBarMode.None);
        setFooterShown(false);

        // Must follow stub.inflate, since the panels, arrows and list live in the inflated layout.
        setupViews();

        // Create Location Search Dialog
        createSearchDialog();

        // Created before any filter call below, because refreshMarkers and updateLocationName
        // dismiss it.
        progressDialog = LoadingDialog.show(context, "", false, false, null);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map arrives later in onMapReady, which draws markers for whatever the code below
        // filtered.
        mapFragment.getMapAsync(this);

        // Select the saved location
        String savedLocation = AppConfig.SAVED_LOCATION;
        // A saved location skips the search dialog. Its text is split on commas as latitude,
        // longitude, city, state; for example "40.5,-74.2,Austin,TX" filters near (40.5, -74.2)
        // and labels "N locations near Austin, TX". A zero coordinate skips the filtering and
        // leaves the list empty.
        if(!savedLocation.isEmpty()){
            searchDialog.dismiss();

            // retrieve the saved location
            String[] parts = savedLocation.split(",");
            double lat = Double.parseDouble(parts[0]);
            double lng = Double.parseDouble(parts[1]);
            if(lat != 0 && lng != 0){
                LatLng latLng = new LatLng(lat, lng);
                filterLocationsNear(latLng);
                updateLocationName(parts[2] + ", " + parts[3]);
            }
        }else{
            // Without a saved location the search dialog is shown, and a previously selected
            // store, if any, fills the list with stores near it.
            searchDialog.show();
            LocationDetail prevLocation = RestaurantStore.getSelectedLocation();
            if(prevLocation!= null){
                LatLng latLng = new LatLng(
                        prevLocation.getLocation().getLatitude(),
                        prevLocation.getLocation().getLongitude()
                );
                filterLocationsNear(latLng);
                updateLocationName(prevLocation.getCity() + ", " + prevLocation.getState());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates still registered, for example when the screen closes before a
        // first fix arrives.
        if (locationManager != null) locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix restarts the request instead of being used.
        if(location == null){
            requestLocation();
        }else {
            // The first fix is used once: the search dialog closes, the map recentres when ready,
            // the list is filtered and labelled "near You", and updates stop.
            searchDialog.dismiss();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (googleMap != null) moveCamera(latLng);
            filterLocationsNear(latLng);
            updateLocationName("You");
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        System.out.println("Provider = " + provider );
    }

    @Override
    public void onProviderEnabled(String provider) {
        System.out.println("Provider = " + provider );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked; only the first requested permission is re-checked, and
        // when granted the same two providers start as in requestLocation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A cancelled request comes back with empty arrays
        if (permissions.length > 0 && ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            // We can now safely use the API we requested access to
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            String provider = LocationManager.GPS_PROVIDER;
            // Request updates from the GPS and network providers
            locationManager.requestLocationUpdates(
                    provider,
                    0L,
                    0.0F,
                    this);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0L,
                    0.0F,
                    this
            );
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        System.out.println("Provider = " + provider + "Status = " + status );
    }

    /*
     * ===============================================================
     * Manage actions
     * ===============================================================
     */
    void confirmCartClear(final LocationDetail detail){
        // Asks before switching stores with a non-empty cart; the message quotes CartManager's
        // total quantity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Alert");
        alertDialogBuilder.setMessage(
                CartManager.getInstance().getTotalQuantity() + " items from the cart will be cleared. Do you want to navigate away?"
        );
        // Ok clears the cart before choosing, so the new store starts with an empty cart; Cancel
        // only closes the dialog.
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Clear cart data
                CartManager.getInstance().clearCart();
                chooseLocation(detail);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        alertDialogBuilder.show();
    }
    /**
     * Null until onMapReady; refreshMarkers checks it and moveCamera assumes it is set.
     */
    private GoogleMap googleMap;
    void refreshMarkers() {
        // The list shows the filtered locations whether or not the map is ready. Before the map
        // is ready, this then only dismisses the dialog; onMapReady calls it again once
        // googleMap is set.
        notifyAdapter();
        if(googleMap == null){
            if(progressDialog != null)
                progressDialog.dismiss();
            return;
        }
        // Old markers are removed so only the current matches remain.
        googleMap.clear();

        if(!locations.isEmpty()) {
            ArrayList<MarkerData> markers = AppUtils.toMapMarkers(locations);
            for (int i = 0; i < markers.size(); i++) {
                // Each marker icon is a custom_marker view tinted with the accent color, numbered
                // i + 1 and drawn to a bitmap; for example the third entry shows "3".
                View marker = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.custom_marker, null);
                TextView markerValue = (TextView) marker.findViewById(R.id.marker_value);
                ImageView markerImage = (ImageView) marker.findViewById(R.id.marker);
                markerImage.setColorFilter(AppTheme.accentColor);
                markerValue.setText("" + (i + 1));
                MarkerData data = markers.get(i);
                // Add markers on map
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(data.getPosition());
                markerOptions.title(data.getTitle());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.viewToBitmap(this, marker)));
                // The tag holds the snippet that the info-window listener in onMapReady uses to
                // look the store up.
                googleMap.addMarker(markerOptions)
                        .setTag(data.getSnippet());
            }
            // bring the camera into a closer view near locations
            MarkerData data = AppUtils.toMapMarkers(locations).get(0);
            moveCamera(data.getPosition());
        }
        // Reached with or without matches; with none, the map is left empty and the camera stays
        // where it was.
        progressDialog.dismiss();
    }

    /**
     * Requires googleMap to be set.
     */
    void moveCamera(LatLng latLng){
        // Fixed zoom of 8.5 with a 90-degree bearing and a 30-degree tilt; animateCamera moves
        // there from the current view.
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        cameraPositionBuilder.target(latLng);
        cameraPositionBuilder.zoom(8.5F);
        cameraPositionBuilder.bearing(90.0F);
        cameraPositionBuilder.tilt(30.0F);
        CameraPosition cameraPosition = cameraPositionBuilder.build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
