/*
 * Finds the item in the selected location's menu by "item_id" and, when "position" is 0 or more,
 * seeds the options, quantity and instructions from that cart line; otherwise options start from
 * the item's own. setupViews fills the base container with the image pager, name, price,
 * description, a fully expanded option list bound to the working options, quantity buttons and the
 * chef instruction field. The footer runs saveToCart, which checks required choices, then
 * availability at the cart's scheduled time, and only then builds a CartItem and replaces or
 * appends it.
 */
package com.wl.usrapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.adapter.ImageSlideAdapter;
import app.adapter.MenuExpandableAdapter;
import app.api.AppUtils;
import app.order.CartItem;
import app.order.CartManager;
import app.order.ItemDetail;
import app.order.OptionCategories;
import app.order.RestaurantStore;
import app.theme.AppTheme;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * One menu item ("item_id") with its images, options, quantity and chef instructions. Adds a new
 * cart line, or replaces the cart line at "position" when opened from the cart.
 */
public class ItemDetailActivity extends BaseActivity {

    ItemDetail item;
    /**
     * A copy of the item's options (or of the cart line's), so choices made here change nothing
     * until the line is saved.
     */
    OptionCategories options;
    /**
     * -1 when no "position" extra is sent, meaning a new line; any value of 0 or more is used as
     * an index into the cart.
     */
    int position;
    /**
     * Starts at 1 for a new line; the minus button never takes it below 1.
     */
    int quantity = 1;
    TextView quantityText;
    EditText chefInstructionEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up first, because the title, the views and the default options all read from it.
        item = RestaurantStore.getSelectedLocation().getMenu().getItemById(getIntent().getStringExtra("item_id"));
        position = getIntent().getIntExtra("position", -1);

        String instructions = "";
        if (position >= 0) {
            CartItem line = CartManager.getInstance().getItem(position);
            // Copied from the cart line rather than from the menu item, so editing a line starts
            // from its earlier choices.
            options = line.getOptions().copy();
            quantity = line.getQuantity();
            instructions = line.getInstructionsForChef();
        } else {
            options = item.getOptionCategories().copy();
        }

        setTitles(item.getName(), null);
        setActionBarMode(ActionBarMode.None);
        // Position 0 or more gives "Update Cart"; -1 gives "Add to Cart".
        setFooterText(position >= 0 ? "Update Cart" : "Add to Cart");
        footerButton.setOnClickListener(this);
        setupViews(instructions);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        menuIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    private void setupViews(String instructions) {
        LinearLayout baseContainer = (LinearLayout) findViewById(R.id.base_container);
        baseContainer.addView(getLayoutInflater().inflate(R.layout.activity_item_detail, null));

        ViewPager imagePager = (ViewPager) findViewById(R.id.item_images);
        ArrayList<String> imageUrls = item.getMediaUrls();
        // A null list hides the pager; a non-null list, even an empty one, keeps it visible.
        if (imageUrls != null) {
            imagePager.setAdapter(new ImageSlideAdapter(this, imageUrls, item, null));
        } else {
            imagePager.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.item_name)).setText(item.getName());
        ((TextView) findViewById(R.id.item_price)).setText(AppUtils.formatCurrency(item.getPrice()));
        ((TextView) findViewById(R.id.item_description)).setText(item.getDescription());

        ExpandableListView optionList = (ExpandableListView) findViewById(R.id.item_options);
        optionList.setAdapter(new MenuExpandableAdapter(this, options));
        // Every category is expanded up front so all choices show without tapping headers.
        for (int i = 0; i < options.getCount(); i++) {
            optionList.expandGroup(i);
        }

        quantityText = (TextView) findViewById(R.id.item_quantity);
        quantityText.setText("" + quantity);
        findViewById(R.id.qty_minus).setOnClickListener(this);
        findViewById(R.id.qty_plus).setOnClickListener(this);

        chefInstructionEdit = (EditText) findViewById(R.id.chef_instruction);
        chefInstructionEdit.setText(instructions);
        // When hidden by the theme the field still holds the line's earlier instructions, which
        // saveToCart writes back unchanged.
        chefInstructionEdit.setVisibility(AppTheme.isChefInstructionHidden() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Minus at 1 does nothing, e.g. 2 goes to 1 and then stays at 1; plus has no upper bound.
        if (v.getId() == R.id.qty_minus && quantity > 1) {
            quantity--;
            quantityText.setText("" + quantity);
        }
        if (v.getId() == R.id.qty_plus) {
            quantity++;
            quantityText.setText("" + quantity);
        }
        if (v.getId() == R.id.footer_btn) {
            saveToCart();
        }
    }

    /**
     * A missing required choice stops with an alert; an item that cannot be ordered at the cart's
     * time offers the schedule screen. Otherwise the line is saved and the screen closes.
     */
    void saveToCart() {
        // The first category short of its minimum blocks the save, and nothing is written to the
        // cart.
        String optionError = options.getFirstMinChooseError();
        if (optionError != null) {
            AppUtils.createAlert(context, "Alert", optionError, "Ok").show();
            return;
        }

        CartManager cart = CartManager.getInstance();
        // Availability is judged for the cart's scheduledTime; a non-null message means the item
        // cannot be ordered then.
        String unavailable = item.getUnavailableMessage(cart.scheduledTime);
        if (unavailable != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Alert");
            builder.setMessage(unavailable);
            builder.setPositiveButton("Schedule", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens scheduling without closing this screen, so the user comes back here
                    // and can tap the footer again.
                    startActivity(new Intent(context, ScheduleOrderActivity.class));
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
            return;
        }

        // Built from the working options copy, the current quantity and the trimmed instructions.
        CartItem line = new CartItem(item, options, quantity, chefInstructionEdit.getText().toString().trim());
        if (position >= 0) {
            // Replaces the line in place, keeping its position in the cart.
            cart.setItem(line, position);
        } else {
            cart.addItem(line);
        }
        finish();
    }
}
