/*
 * Supplies zoomable ViewPager pages, one per URL. Each page loads its URL as a bitmap through
 * Glide and hands it to a SubsamplingScaleImageView. When an item is given, tapping a page opens
 * ImageActivity with that item's id and the map key rather than a URL list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.order.ItemDetail;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.wl.usrapp.ImageActivity;

import freshbytes.salvatoreitalianrestaurant.R;

import java.util.ArrayList;

public class ImageSlideAdapter extends PagerAdapter {

    ArrayList<String> imageUrls;
    Activity activity;
    String mapKey;
    /**
     * When null, no click listener is attached, so pages are not clickable.
     */
    ItemDetail itemSource;


    public ImageSlideAdapter(Activity activity, ArrayList<String> imageUrls, ItemDetail itemSource, String mapKey) {

        this.imageUrls = imageUrls;
        this.activity = activity;
        this.mapKey = mapKey;
        this.itemSource = itemSource;

    }

    /**
     * Removes the view returned by instantiateItem; the view serves as its own key.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(View collection, int position) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.atcivity_pagerview, null);
        final SubsamplingScaleImageView img = layout.findViewById(R.id.imgVwpager);
        img.setBackground(null);

        if (itemSource != null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra("item_id", itemSource.getId());
                    intent.putExtra("mapKey", mapKey);
                    intent.putExtra("imageurl", "");
                    activity.startActivity(intent);

                }
            });
        }

        // A null URL leaves the page blank and starts no load. The bitmap arrives later in
        // onResourceReady, after the page has already been returned to the pager.
        if (imageUrls.get(position) != null) {
            com.bumptech.glide.Glide.with(activity).load(imageUrls.get(position)).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                    img.setImage(ImageSource.bitmap(resource));

                }
            });

        }

        ((ViewPager) collection).addView(layout, 0);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Parcelable saveState() {
        // No pager state is saved or restored.
        return null;
    }


}
