/*
 * Shows the selected location's menu as one list of live items under sticky group headers. A
 * floating button opens a popup for jumping to a category, and a cart bar shows the item count and
 * subtotal. onCreate adds the activity_menu layout to the base container. onResume rebuilds the
 * list from RestaurantStore and refreshes the cart bar from CartManager each time it runs. A popup
 * choice reaches scrollToCategory, which turns a group index into a list row.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapter.MenuListAdapter;
import app.adapter.PopupMenuAdapter;
import app.api.AppUtils;
import app.order.CartManager;
import app.order.GroupDetail;
import app.order.ItemDetail;
import app.order.RestaurantStore;
import app.theme.AppTheme;

import freshbytes.salvatoreitalianrestaurant.R;

import lib.sectioned.StickyHeaderAdapter;

import java.util.ArrayList;

public class MenuWithoutFragmentActivity extends BaseActivity {

    private ListView menuList;
    private GridView menuGrid;
    RelativeLayout cartView;

    TextView itemCountView;
    TextView cartPriceView;

        /**
         * Modal popup anchored to the button, with its content width fixed at 600 pixels. A tap
         * dismisses it and then treats the tapped position as a group index for scrollToCategory.
         */
        private void showPopupMenu(FloatingActionButton anchor) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
                final ListPopupWindow popup = new ListPopupWindow(wrapper);
                PopupMenuAdapter adapter = new PopupMenuAdapter(wrapper);
                popup.setModal(true);
                popup.setAdapter(adapter);
                popup.setAnchorView(anchor);
                popup.setContentWidth(600);
                popup.setHeight(ListPopupWindow.WRAP_CONTENT);

                popup.setBackgroundDrawable(ContextCompat.getDrawable(wrapper, R.drawable.custom_white_frame));
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popup.dismiss();
                        scrollToCategory(position);
                    }
                });

                popup.show();
            }

    /**
     * Each header records how many live items come before its group. For example, groups with 3, 0
     * and 2 live items give headers at 0, 3 and 3 over a list of 5 items. A group with no live
     * items still gets a header.
     */
    protected void loadMenuCategories() {
        ArrayList<StickyHeaderAdapter.SectionHeader> headers = new ArrayList<>();

        int pos = 0;

        ArrayList<ItemDetail> items = new ArrayList<>();
        ArrayList<GroupDetail> groups = RestaurantStore.getSelectedLocation().getMenu().getVisibleGroups();

        for (int i = 0; i < groups.size(); i++) {
            headers.add(new StickyHeaderAdapter.SectionHeader(pos, groups.get(i).getDisplayName()));
            int count = 0;
            for (ItemDetail item : groups.get(i).getItems()) {
                if (item.isLive()) {
                    items.add(item);
                    count++;
                }
            }
            pos += count;
        }

        MenuListAdapter menuAdapter = new MenuListAdapter(context, items, "");
        // Header rows use the menu_item_header layout, and the title view ID comes from the Stripe
        // library's R class.
        StickyHeaderAdapter stickyHeaderAdapter = new StickyHeaderAdapter(context, menuAdapter, R.layout.menu_item_header,
                com.stripe.android.R.id.header_title);
        stickyHeaderAdapter.setItems(headers.toArray(new StickyHeaderAdapter.SectionHeader[headers.size()]));

        menuList.setAdapter(stickyHeaderAdapter);

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateMenuLayout(); // Adds the menu layout to base_container
        // Hides the base footer on this screen.
        setFooterShown(Boolean.FALSE);

        setActionBarMode(ActionBarMode.None);
        setTitles(RestaurantStore.getSelectedLocation().name, RestaurantStore.getSelectedLocation().getSubtitle());
    }

    private void inflateMenuLayout() {
        LinearLayout baseContainer = (LinearLayout) findViewById(R.id.base_container);
        View view = getLayoutInflater().inflate(R.layout.activity_menu, null);
        baseContainer.addView(view);

        menuList = (ListView) view.findViewById(R.id.list);
        menuList.setVisibility(View.VISIBLE);

        cartView = (RelativeLayout) view.findViewById(R.id.view_cart);
        cartView.setBackgroundColor(AppTheme.accentColor);
        itemCountView = (TextView) cartView.findViewById(R.id.item_count);
        cartPriceView = (TextView) cartView.findViewById(R.id.cart_price);
        cartView.setOnClickListener(this);

        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.floating_btn_icon);
        fab.setColorFilter(AppTheme.accentColor);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(fab);
            }
        });
    }

    private void openCart() {
        startActivity(new Intent(this, CartActivity.class));
    }

    /**
     * Index 0 maps to row 0. In list mode any other index adds the live items of every earlier
     * group; for example, index 2 after groups with 3 and 4 live items becomes row 9. In grid mode
     * the index is used unchanged.
     */
    void scrollToCategory(int index) {
        if (index != 0) {
            ArrayList<GroupDetail> groups = RestaurantStore.getSelectedLocation().getMenu().getVisibleGroups();
            int spaceLeft = 0;

            for (int i = 0; i < index; i++) {
                // The list holds only live items, so only those are counted.
                int count = 0;
                for (ItemDetail item : groups.get(i).getItems()) if (item.isLive()) count++;
                if (AppTheme.menuType == AppTheme.MenuType.List) {
                    spaceLeft += count;
                }
            }
            index += spaceLeft;
        }

        if (AppTheme.menuType == AppTheme.MenuType.List) {
            menuList.setSelectionFromTop(index, 0);
        } else {
            menuGrid.smoothScrollToPosition(index);
        }
    }

    @Override protected void bindViews() {
        super.bindViews();
        // Replaces the base menu icon with a back arrow on this screen.
        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_cart:
                openCart();
                break;
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // The list is rebuilt on each resume, so changes to items and their live state show when
        // the user returns.
        loadMenuCategories();

        int count = CartManager.getInstance().getTotalQuantity();
        // The cart bar appears only when the cart holds at least one item, and it then shows the
        // subtotal formatted as currency.
        if (count > 0) {
            itemCountView.setText("" + count);
            cartPriceView.setText(AppUtils.formatCurrency(CartManager.getInstance().getSubtotal()));
            cartView.setVisibility(View.VISIBLE);
        } else {
            cartView.setVisibility(View.GONE);
        }
    }

}
