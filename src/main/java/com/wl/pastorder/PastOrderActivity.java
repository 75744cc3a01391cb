/*
 * Lists the signed-in user's past orders under recent and favorite tabs, and lets the user mark
 * favorites and reorder. onResume reads the intent extras, then either prompts for sign-in or
 * loads orders: with an orderId extra only that order is fetched, otherwise all orders are fetched
 * and shown in the active tab. Fetched orders live in Session.pastOrders, and the orders field
 * points at that list or at the result of Order.filterFavorites; the adapter and the favorite-icon
 * code both index it. Reordering first checks the selected location and the cart, may pass through
 * LocationChangeListener, and ends in CartActivity.
 */
package com.wl.pastorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wl.usrapp.BaseActivity;
import com.wl.usrapp.CartActivity;
import com.wl.usrapp.LoginActivity;

import app.api.ApiClient;
import app.api.AppUtils;
import app.api.DialogHelper;
import app.core.api.NetworkChecker;
import app.api.UserPreferences;
import app.callback.OrderCallback;
import app.order.CartManager;
import app.order.LocationDetail;
import app.order.Order;
import app.order.RestaurantStore;
import app.order.Session;
import app.theme.AppConfig;
import app.theme.AppTheme;
import lib.progress.LoadingDialog;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

public class PastOrderActivity extends BaseActivity {

    ListView pastOrderList;
    PastOrderAdapter orderAdapter;
    LinearLayout noOrderLayout;
    LinearLayout deliveryTypeLayout;
    TextView noOrderText;
    ArrayList<Order> orders;
    LoadingDialog progressDialog;
    /**
     * -1 means no row has been chosen yet; toggleFavorite sets it before its async call so
     * updateFavoriteIcon can find the row afterwards.
     */
    int selectedPosition = -1;
    /**
     * Records the active tab; loadOrders uses it to redisplay the same tab after a fetch, and
     * updateFavoriteIcon uses it to refresh that tab.
     */
    Boolean showingRecent = true;
    TextView recentTab, favTab;

    /**
     * Filled from the intent in readIntentExtras; when non-null, loadOrders fetches only this
     * order and updateFavoriteIcon skips its tab reload.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UserPreferences(getApplicationContext());
        setContentView(R.layout.drawer00base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        // The screen's own layout is inflated into the base drawer layout's stub, so initViews
        // must run after this, since its views exist only once the stub is inflated.
        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);
        stub.setLayoutResource(R.layout.past_order_list_screen);
        stub.inflate();
        ListView lv = findViewById(R.id.left_drawer);
        setupNavigation(lv, "PastOrder");
        setFooterShown(false);
        setActionBarMode(ActionBarMode.None);

        initViews();
    }

    /**
     * readIntentExtras only ever sets this to true, so once true it stays true for the life of the
     * activity, even after a new intent arrives.
     */
    private boolean fromNotification;

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets the following onResume read its extras through getIntent.
        if(intent != null)
            this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras must be read before loading, because loadOrders depends on orderId and
        // fromNotification.
        readIntentExtras();

        // When logged out, nothing is loaded; SIGN IN opens the login screen and CANCEL only
        // closes the dialog.
        if (ApiClient.isLoggedOut()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            builder.setTitle("Alert!");

            builder.setMessage("Please login to see your orders");
            builder.setPositiveButton("SIGN IN",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openLogin();
                        }
                    });
            builder.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
        } else
            loadOrders();
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void reloadOrders() {
        if (new NetworkChecker(context).isOnline()) {
            // Each online refresh grows the session page size by 10, for example from 20 to 30,
            // before loading; when offline the size stays unchanged.
            Session.setPageSize(Session.getPageSize() + 10);
            if (ApiClient.isLoggedOut())
                openLogin();
            else
                loadOrders();

        } else {
            DialogHelper.showMessageDialog(context, getResources().getString(R.string.check_internet_connection), false);
        }
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");

            // Only the presence of this key matters; its value is never read.
            if (bundle.containsKey("isOrderNotification")) {
                fromNotification = true;
            }

        }
    }

    private void showOrderAccepted() {
        LinearLayout orderAcceptView = (LinearLayout) findViewById(R.id.orderAcceptedview);
        // Shown only when an orderId is present and the screen was not opened from a notification;
        // for example, an orderId with isOrderNotification present gives GONE.
        int visibilityCode = (orderId != null && !fromNotification) ? View.VISIBLE : View.GONE;
        orderAcceptView.setVisibility(visibilityCode);

    }

    public void loadOrders() {
        // The dialog is kept in a field and dismissed first in each callback, before any error
        // check, so it closes on both success and failure.
        progressDialog = LoadingDialog.show(context,
                "", false, false, null);

        if (orderId != null) {
            // Single-order mode: the tabs are not updated, the delivery type bar is hidden and the
            // list is built directly from the fetched data.
            Order.fetchOrder(orderId, new OrderCallback() {
                @Override
                public void onResult(ArrayList<String> locIds, String msg) {
                    progressDialog.dismiss();
                    // A non-null msg means the fetch failed; the locIds argument is not used.
                    if (msg != null) {
                        AppUtils.createAlert(context, "Error!", msg, "Ok").show();
                        return;
                    }

                    // Results are read from Session.pastOrders, not from the callback arguments.
                    if (Session.pastOrders.isEmpty()) {
                        AppUtils.createAlert(context, "", "No order found!", "Ok").show();
                        return;
                    }

                    // orders refers to the same list as Session.pastOrders; it is not a copy.
                    orders = Session.pastOrders;

                    if (!fromNotification)
                        showOrderAccepted();
                    deliveryTypeLayout.setVisibility(View.GONE);

                    updateOrderList();
                }
            });
        } else {
            // All-orders mode redisplays whichever tab was active, so a refresh keeps the user on
            // the tab they chose.
            Order.fetchOrders(new OrderCallback() {
                @Override
                public void onResult(ArrayList<String> locIds, String msg) {
                    progressDialog.dismiss();
                    if (msg != null) {
                        AppUtils.createAlert(context, "Error!", msg, "Ok").show();
                        return;
                    }

                    // With no orders, only an alert is shown; the list and the no-order layout are
                    // left as they were.
                    if (Session.pastOrders.isEmpty()) {
                        AppUtils.createAlert(context, "", "No order found!", "Ok").show();
                    } else if (showingRecent) {
                        showRecentOrders();
                    } else {
                        showFavoriteOrders();
                    }
                }
            });
        }
    }

    void initViews() {
        pastOrderList = (ListView) findViewById(R.id.pastOrderListView);
        recentTab = findViewById(R.id.show_recent);
        // The activity itself handles both tab clicks, dispatching by view id in onClick.
        recentTab.setOnClickListener(this);
        favTab = findViewById(R.id.show_fav);
        favTab.setOnClickListener(this);
        noOrderLayout = (LinearLayout) findViewById(R.id.ll_noOrder);
        noOrderText = (TextView) findViewById(R.id.no_order);
        deliveryTypeLayout = (LinearLayout) findViewById(R.id.delivery_type_bg);
        deliveryTypeLayout.setBackgroundColor(AppTheme.accentColor);

        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeContainer);
        swipeRefresh.setVisibility(View.VISIBLE);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadOrders();
                // The swipe spinner is cleared at once; while online, the LoadingDialog from
                // loadOrders shows the progress instead.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    void toggleFavorite(final Order order, int position) {
        if (ApiClient.isLoggedOut()) {
            openLogin();
            return;
        }
        // position must index the orders list as the adapter shows it, because updateFavoriteIcon
        // reads orders at this index.
        selectedPosition = position;
        progressDialog = LoadingDialog.show(context,
                "", false, false, null);
        order.toggleFavorite(new OrderCallback() {
            @Override
            public void onResult(ArrayList<String> locIds, String msg) {
                progressDialog.dismiss();
                if (msg != null) {
                    AppUtils.createAlert(context, "Error!", msg, "Ok").show();
                    return;
                }
                updateFavoriteIcon();
            }
        });
    }

    void reorder(Order selOrder) {
        // This clears the scheduled time on the passed Order object itself before it is loaded
        // into the cart.
        selOrder.setScheduledAt(null);
        String msg = CartManager.getInstance().loadOrder(selOrder);
        // A non-empty message from loadOrder is shown first, and the cart opens only when Ok is
        // pressed; an empty message opens the cart straight away.
        if (!msg.isEmpty()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(msg);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(PastOrderActivity.this, CartActivity.class);
                            startActivity(i);
                        }
                    });

            builder.show();
        } else {
            Intent i = new Intent(this, CartActivity.class);
            startActivity(i);
        }
    }

    void confirmLocationChange(final Order order) {

        final LocationDetail loc = RestaurantStore.getLocation(order.getLocId());

        // When the order's location is unknown, only a message is shown; Ok still opens the cart,
        // but the order is not loaded into it.
        if (loc == null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(AppConfig.locationNotFoundMessage);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(PastOrderActivity.this, CartActivity.class);
                            startActivity(i);
                        }
                    });
            builder.show();
            return;
        }

        // The prompt shows the order's address next to the currently selected location's address.
        final String msg = "This order location: " + AppUtils.formatAddress(loc) +
                "\n\n is different than your current set location:\n\n"
                + AppUtils.formatAddress(RestaurantStore.getSelectedLocation())
                + ".\n\nDo you want to continue?";

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Order location different than current set location!");
        builder.setMessage(msg);
        // Ok hands over to LocationChangeListener, which selects the order's location and then
        // reorders; the cart-not-empty prompt in checkCartAndReorder is not shown on this path.
        builder.setPositiveButton("Ok", new LocationChangeListener(this, loc, PastOrderActivity.this, order));
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    void checkCartAndReorder(final Order order) {
        // A location must already be selected, since its locationId is read without a null check;
        // an order whose location id differs, including a null id, goes to the location prompt
        // first.
        String selLocId = RestaurantStore.getSelectedLocation().locationId;
        if (!selLocId.equals(order.getLocId())) {
            confirmLocationChange(order);
            return;
        }

        final int itemCount = CartManager.getInstance().getItemCount();
        // For example, 3 items gives the message "3 items from the cart will be cleared."; Ok
        // clears the cart and reorders, Cancel leaves the cart as it is.
        if (itemCount > 0) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Cart Not Empty!");
            String msg = itemCount + " items from the cart will be cleared." + " \n\n" + "Do you want to continue?";
            builder.setMessage(msg);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CartManager.getInstance().clearCart();
                            reorder(order);
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
        } else
            reorder(order);
    }

    void updateOrderList() {
        // A new adapter is built from the current orders on every update rather than changing the
        // old one.
        orderAdapter = new PastOrderAdapter(context, true, orders);
        pastOrderList.setAdapter(orderAdapter);
    }

    void showFavoriteOrders() {
        // The tab only switches when orders are loaded; otherwise only the no-favorites message
        // appears and showingRecent keeps its value.
        if (Session.pastOrders.size() > 0) {
            showingRecent = false;
            favTab.setBackgroundColor(AppTheme.accentColor);
            favTab.setTextColor(Color.WHITE);
            recentTab.setBackgroundColor(Color.WHITE);
            recentTab.setTextColor(AppTheme.accentColor);

            // orders is replaced by the favorites of the loaded orders in Session.
            orders = Order.filterFavorites(Session.pastOrders);
            if (orders.size() > 0)
                noOrderLayout.setVisibility(View.GONE);
            else
                showNoFavorites();

            updateOrderList();
        } else {
            showNoFavorites();
        }
    }

    void showNoFavorites() {
        noOrderLayout.setVisibility(View.VISIBLE);
        noOrderText.setText("You have no favorite order.");
    }

    /**
     * Reloads from Session.pastOrders, which undoes any favorite filter.
     */
    void showRecentOrders() {
        // When the list is empty, the tab colors and showingRecent stay as they were and only the
        // delivery type bar is hidden.
        orders = Session.pastOrders;
        if (orders != null && orders.size() > 0) {
            showingRecent = true;
            recentTab.setBackgroundColor(AppTheme.accentColor);
            recentTab.setTextColor(Color.WHITE);
            favTab.setBackgroundColor(Color.WHITE);
            favTab.setTextColor(AppTheme.accentColor);
            noOrderLayout.setVisibility(View.GONE);
            deliveryTypeLayout.setVisibility(View.VISIBLE);
            updateOrderList();
        } else
            deliveryTypeLayout.setVisibility(View.GONE);
    }

    void updateFavoriteIcon() {
        if (selectedPosition == -1)
            return;

        // getChildAt takes an index among visible rows, so the first visible position is
        // subtracted; for example, selected row 12 with row 10 at the top gives child 2.
        View v = pastOrderList.getChildAt(selectedPosition -
                pastOrderList.getFirstVisiblePosition());

        // A row scrolled out of view has no child view, so its icon is not updated; the tab reload
        // below is skipped as well.
        if (v == null)
            return;

        ImageView icon = (ImageView) v.findViewById(R.id.favorite_icon);
        // The favorite flag is read after the toggle, at the same index, so orders must not have
        // been replaced between the toggle and this callback.
        int imgId = orders.get(selectedPosition).isFavorite() ? R.drawable.favorite_white : R.drawable.favorite_border_white;
        icon.setImageResource(imgId);

        // reload view if shown tab data changed
        if (orderId == null) {
            if (showingRecent)
                showRecentOrders();
            else
                showFavoriteOrders();
        }
    }

    @Override
    public void onClick(View v) {
        // Both checks run, but the ids differ, so at most one view is shown per click.
        if (v.getId() == R.id.show_recent)
            showRecentOrders();

        if (v.getId() == R.id.show_fav)
            showFavoriteOrders();
    }
}
