/*
 * Checks that the image screen shows one pager page per image: either the URLs passed in the
 * intent, or the images of an item named by id once a store is loaded.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import freshbytes.salvatoreitalianrestaurant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Test
    public void showsTheGivenImagesAndTheItemsImages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putStringArrayListExtra("imageUrlArrayList",
                new ArrayList<>(Arrays.asList("http://127.0.0.1:1337/media/downtown-1.png", "http://127.0.0.1:1337/media/downtown-2.png")));
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.image_pager)).getAdapter().getCount());

        // The item_id mode looks the item up in the selected location, so the store is loaded
        // first; the Margherita has one image.
        CartActivityTest.loadStore("locDowntown");
        intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("item_id", "itmMargherita");
        activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.image_pager)).getAdapter().getCount());
    }
}
