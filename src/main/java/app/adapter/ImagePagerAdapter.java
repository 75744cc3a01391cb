/*
 * Supplies ViewPager pages, one per image URL. Each page inflates an image view and starts its own
 * background download through ImageLoadTask. The decoded bitmap is set on the UI thread when it
 * arrives. Tapping any page opens ImageActivity with the whole URL list. The page view itself is
 * the key object the pager tracks, so it is added in instantiateItem and removed in destroyItem.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wl.usrapp.ImageActivity;
import com.wl.usrapp.MainActivity;

import freshbytes.salvatoreitalianrestaurant.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    Activity activity;

    ArrayList<String> imageUrls;

    public ImagePagerAdapter(Activity activity, ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.activity = activity;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }




    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public Object instantiateItem(View collection, int position) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.activity_pagerview, null);
        final ImageView img = (ImageView) layout.findViewById(R.id.imgVwpager);
        // The home placeholder is set only when the local class name string equals MainActivity's
        // full class name. Otherwise the view stays empty until the download finishes.
        if (activity.getLocalClassName().equals(MainActivity.class.getName())) {
            img.setImageResource(R.drawable.placeholder_home);
        }
        // Every instantiate starts a new download, so a page recreated after being destroyed
        // fetches its image again.
        new ImageLoadTask(img, imageUrls.get(position)).execute();


        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrls != null && !imageUrls.isEmpty()) {
                    Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra("imageUrlArrayList", imageUrls);
                    activity.startActivity(intent);
                }
            }
        });

        ((ViewPager) collection).addView(layout, 0);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved or restored.
        return null;
    }


    /**
     * Must run off the main thread because it does network I/O. Any IOException, including a
     * malformed URL, returns null, and a stream that BitmapFactory cannot decode also gives null.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL imgUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The URL comes from the constructor, so the parameters passed to execute are ignored.
     */
    public class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        ImageView imageView;
        String imageUrl;

        public ImageLoadTask(ImageView imageView, String imageUrl) {
            this.imageView = imageView;
            this.imageUrl = imageUrl;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so touching the view is allowed here. A null result leaves
            // the view with no image.
            imageView.setImageBitmap(result);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(imageUrl);
        }
    }
}
