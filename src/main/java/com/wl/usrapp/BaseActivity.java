/*
 * Provides a base activity with a custom action bar that holds a title, subtitle, cart badge, edit
 * toggle, menu icon and footer button, plus an optional side navigation drawer. onCreate loads the
 * custom_action_bar layout, binds its views into fields and colors them from AppTheme. Subclasses
 * may then call setupNavigation with a drawer list and page name, which installs a second copy of
 * that layout as the support action bar's custom view and sets it up for the page. The cart badge
 * is refreshed from CartManager in onResume, and edit toggling drives the onEditStart/onEditEnd
 * hooks.
 */
package com.wl.usrapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.wl.pastorder.PastOrderActivity;

import app.common.adapter.DrawerAdapter;
import app.order.CartManager;
import app.common.order.DrawerItem;
import app.order.RestaurantStore;
import app.theme.AppTheme;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected DrawerLayout drawerLayout;
    RelativeLayout navBar;
    TextView actionBarTitle;
    TextView actionBarSubtitle;
    RelativeLayout cartBackground;
    TextView cartText;
    ImageView cartImage;
    TextView editButton;
    Button footerButton;
    ListView listView;
    ImageButton menuIcon;
    /**
     * Last mode passed to setActionBarMode; it stays null until that method runs.
     */
    ActionBarMode actionBarMode;
    String pageName = "";
    /**
     * Set to this activity in onCreate, before any view binding, so intents and the drawer adapter
     * can use it.
     */
    protected Context context;

    /**
     * Built by setupNavigation and read by the drawer click listener, which indexes it by the
     * clicked position.
     */
    private ArrayList<DrawerItem> items;

    private Point getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Hook that subclasses override; runs when the edit button's text changes from "Edit" to
     * "Done".
     */
    public void onEditStart() { }

    public void onEditEnd() { }

    public enum ActionBarMode { Edit, Cart, None }

    /**
     * Uses the button's own text as the mode flag. If it reads "Edit", the button switches to
     * "Done" and onEditStart runs. Any other text, such as "Done", sets it back to "Edit" and
     * calls onEditEnd.
     */
    protected void toggleEditMode() {
        if (editButton.getText().toString().equals("Edit")) {
            editButton.setText("Done");
            onEditStart();
        } else {
            editButton.setText("Edit");
            onEditEnd();
        }
    }

    public int getScreenHeight() {
        return getScreenSize().y;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the method then
        // returns 0.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void setFooterHidden(Boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        footerButton.setVisibility(visibility);
    }

    void navigateHome() {
        Intent intent;
        // With more than one location the home screen is the location picker; otherwise it is
        // MainActivity.
        if (RestaurantStore.getLocationCount() > 1) {
            intent = new Intent(context, SearchLocationActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
        }

        // CLEAR_TOP removes any activities above an existing instance of the target in the task,
        // and finish also closes this one, so Back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    void goHome() {
        navigateHome();
    }


    /**
     * Fills the view fields from the activity's content view. Later setup, such as
     * applyActionBarStyle and updateCartBadge, dereferences these fields, so this must run first.
     */
    protected void bindViews() {

        navBar = (RelativeLayout) findViewById(R.id.navbar);
        actionBarTitle = (TextView) findViewById(com.stripe.android.R.id.action_bar_title);
        actionBarSubtitle = (TextView) findViewById(com.stripe.android.R.id.action_bar_subtitle);
        editButton = (TextView) findViewById(R.id.edit);
        cartBackground = (RelativeLayout) findViewById(R.id.cart_background);
        cartImage = (ImageView) findViewById(R.id.cart_image);
        cartText = (TextView) findViewById(R.id.cart_text);
        menuIcon = (ImageButton) findViewById(R.id.menu_icon);
        footerButton = (Button) findViewById(R.id.footer_btn);

        cartBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_action_bar);

        context = this;

        // Binding must come before applyActionBarStyle, which colors the bound views.
        bindViews();

        applyActionBarStyle();

        // In this layout the menu icon acts as a back button. setupNavigation later rebinds
        // menuIcon to the inflated action bar view, where it opens the drawer instead.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on each return to the screen, for example after the cart was changed
        // elsewhere.
        updateCartBadge();
    }


    @SuppressLint("ResourceAsColor")
    public void setupNavigation(ListView drawerList,String pageName) {
        this.pageName = pageName;
        items = new ArrayList<>();
        items.add(new DrawerItem(getResources().getString(R.string.menu_home), R.drawable.home_icon));
        items.add(new DrawerItem(getResources().getString(R.string.menu_order), R.drawable.pastordericon));
        items.add(new DrawerItem(getResources().getString(R.string.menu_account), R.drawable.nameicon));


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listView = drawerList;
        DrawerAdapter drawerAdapter = new DrawerAdapter(context, items);
        listView.setAdapter(drawerAdapter);
        listView.setOnItemClickListener(new DrawerItemClickListener());

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppTheme.getPrimaryColor()));
        getSupportActionBar().setDisplayShowCustomEnabled(true);


        View v = getLayoutInflater().inflate(R.layout.custom_action_bar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width lets the custom view span the whole action bar.
        getSupportActionBar().setCustomView(v, params);

        menuIcon = (ImageButton) v.findViewById(R.id.menu_icon);
        v.setBackgroundColor(AppTheme.getPrimaryColor());
        if(menuIcon != null) {
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }

        // These locals belong to the inflated action bar view. The fields with the same names
        // still point at the views bound from the content layout, which setTitles updates.
        TextView actionBarTitle = (TextView) v.findViewById(com.stripe.android.R.id.action_bar_title);
        TextView actionBarSubtitle = (TextView) v.findViewById(com.stripe.android.R.id.action_bar_subtitle);

        cartBackground = (RelativeLayout) v.findViewById(R.id.cart_background);
        cartImage = (ImageView) v.findViewById(R.id.cart_image);
        cartText = (TextView) v.findViewById(R.id.cart_text);
        editButton = (TextView) v.findViewById(R.id.edit);


        // Each page name selects its own action bar layout variant
        int index = -1;
        // A name not listed here leaves index at -1, so the next switch does nothing and the views
        // keep their layout defaults. For example, "CartActivity" maps to 4, which only hides the
        // cart background.
        switch (pageName){
            case "MainActivity":index = 0;break;
            case "SearchLocation":index = 1;break;
            case "PastOrder":index = 2;break;
            case "MyAccount":index = 3;break;
            case "CartActivity":index = 4;break;
            case "Messages":index = 5;break;
        }

        cartImage.setColorFilter(AppTheme.getAccentColor());
        cartText.setTextColor(AppTheme.highlightColor);
        editButton.setTextColor(AppTheme.getAccentColor());

        switch (index){
            case 0:
                editButton.setVisibility(View.GONE);
                cartBackground.setVisibility(View.VISIBLE);
                actionBarTitle.setText(RestaurantStore.getSelectedLocation().name);
                actionBarSubtitle.setText(RestaurantStore.getSelectedLocation().getSubtitle());

                // Replaces the listener on the new cart view, because the one set in bindViews
                // belongs to the content layout's cart view.
                cartBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaseActivity.this, CartActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case 1:
                cartBackground.setVisibility(View.GONE);
                cartImage.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                actionBarTitle.setText(RestaurantStore.getName());
                actionBarSubtitle.setVisibility(View.GONE);
                break;
            case 2:
                cartBackground.setVisibility(View.GONE);
                cartImage.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                actionBarTitle.setText(RestaurantStore.getName());
                actionBarSubtitle.setVisibility(View.GONE);
                break;
            case 3:
                actionBarTitle.setText("My Account");
                actionBarSubtitle.setVisibility(View.GONE);
                // Edit mode shows the edit button and hides all three cart views.
                setActionBarMode(ActionBarMode.Edit);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                    }
                });
                break;
            case 4:
                cartBackground.setVisibility(View.GONE);
                break;
            case 5:
                cartBackground.setVisibility(View.GONE);
                cartImage.setVisibility(View.GONE);
                cartText.setVisibility(View.GONE);
                actionBarTitle.setText("Messages");
                actionBarSubtitle.setVisibility(View.GONE);
                break;
        }


        menuIcon.setColorFilter(AppTheme.getAccentColor());
        actionBarTitle.setTextColor(AppTheme.getContrastColor());
        actionBarSubtitle.setTextColor(AppTheme.getContrastColor());
        Button footerButton = (Button) v.findViewById(R.id.footer_btn);
        // Hides the inflated copy's footer. The footerButton field, bound from the content layout,
        // is left as it was.
        footerButton.setVisibility(View.GONE);
    }

    /**
     * A null argument clears that text and hides its view, and a non-null one is shown. For
     * example, setTitles("Cart", null) shows only the title.
     */
    protected void setTitles(String title, String subtitle) {
        actionBarTitle.setText(title != null ? title : "");
        actionBarSubtitle.setText(subtitle != null ? subtitle : "");
        actionBarTitle.setVisibility(title != null ? View.VISIBLE : View.GONE);
        actionBarSubtitle.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
    }

    protected void setActionBarMode(ActionBarMode mode) {
        actionBarMode = mode;

        // In Cart mode the edit button is hidden, and updateCartBadge decides whether the cart
        // shows. In Edit and None modes all cart views are hidden.
        if (mode == ActionBarMode.Cart) {
            updateCartBadge();
            editButton.setVisibility(View.GONE);
        } else {
            if (mode == ActionBarMode.Edit) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setTextColor(AppTheme.getAccentColor());
            } else {
                editButton.setVisibility(View.GONE);
            }

            cartBackground.setVisibility(View.GONE);
            cartImage.setVisibility(View.GONE);
            cartText.setVisibility(View.GONE);
        }
    }

    protected void applyActionBarStyle() {
        // Assumes the content layout has an action_bar_layout view; without it this line would
        // throw.
        RelativeLayout action_bar_layout = (RelativeLayout) findViewById(R.id.action_bar_layout);
        action_bar_layout.setBackgroundColor(AppTheme.getPrimaryColor());

        menuIcon.setColorFilter(AppTheme.getAccentColor());
        actionBarTitle.setTextColor(AppTheme.getContrastColor());
        actionBarSubtitle.setTextColor(AppTheme.getContrastColor());

        cartImage.setColorFilter(AppTheme.getAccentColor());
        cartText.setTextColor(AppTheme.highlightColor);
        editButton.setTextColor(AppTheme.getAccentColor());
        footerButton.setBackgroundColor(AppTheme.highlightColor);

        // setStatusBarColor exists only from API 21. The system bar background flag must be set
        // for that color to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AppTheme.getPrimaryTextColor());
        }
    }

    protected void setFooterText(String text) {
        footerButton.setText(text);
    }

    protected void setFooterShown(Boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        footerButton.setVisibility(visibility);
    }

    /**
     * Whether the badge shows depends on getItemCount, while its text shows getTotalQuantity. An
     * empty cart hides the badge and leaves its old text in place.
     */
    public void updateCartBadge() {
        if (CartManager.getInstance().getItemCount() > 0) {
            cartBackground.setVisibility(View.VISIBLE);
            cartText.setText("" + CartManager.getInstance().getTotalQuantity());
        } else {
            cartBackground.setVisibility(View.GONE);
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Closes the drawer before acting, since every branch ends by finishing this activity.
            drawerLayout.closeDrawers();

            // Matches the tapped entry by its title against string resources, so the drawer labels
            // and these resources must stay identical.
            if (items.get(position).getTitle().equals(getResources().getString(R.string.menu_home))) {
                goHome();
            } else if (items.get(position).getTitle().equals(getResources().getString(R.string.menu_order))){
                // Skips restarting the screen when pageName equals this value, ignoring case.
                if (!pageName.equalsIgnoreCase("PastOrderActivity")) {
                    startActivity(new Intent(context, PastOrderActivity.class));
                }
            }else if (items.get(position).getTitle().equals(getResources().getString(R.string.menu_account))) {
                if (!pageName.equalsIgnoreCase("MyAccountActivity")) {
                    startActivity(new Intent(context, MyAccountActivity.class));
                }
            }
            else if (items.get(position).getTitle().equals(getResources().getString(R.string.messages))) {
                if (!pageName.equalsIgnoreCase("NotificationMessages")) {
                    startActivity(new Intent(context, NotificationMessages.class));
                }
            }
            // Runs after every branch, so this activity closes even when no new one is started,
            // and also after goHome, which has already called finish.
            finish();
        }
    }
}
