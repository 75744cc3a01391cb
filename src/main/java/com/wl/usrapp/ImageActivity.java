package com.wl.usrapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.adapter.ImageSlideAdapter;
import app.order.RestaurantStore;

import freshbytes.salvatoreitalianrestaurant.R;

/**
 * Full-screen, zoomable pager over the images in "imageUrlArrayList", or over the images of the
 * menu item "item_id".
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // The list in the intent wins; the menu item is looked up only when the list is absent. A
        // null list ends as an empty one, so the pager shows no pages.
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("imageUrlArrayList");
        if (imageUrls == null) {
            imageUrls = RestaurantStore.getSelectedLocation().getMenu()
                    .getItemById(getIntent().getStringExtra("item_id")).getMediaUrls();
        }
        // No item source is given, so a tap on a page here does not open this screen again.
        ((ViewPager) findViewById(R.id.image_pager)).setAdapter(
                new ImageSlideAdapter(this, imageUrls != null ? imageUrls : new ArrayList<String>(), null, null));
    }
}
