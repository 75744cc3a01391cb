package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import launch.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessagesTest {

    @Test
    public void homeMessagePanelOpensTheMessagesScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Screens.follow(30000) instanceof SearchLocationActivity);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(freshbytes.salvatoreitalianrestaurant.R.id.message_layout).performClick();
        Activity next = Screens.follow(5000);
        assertTrue(String.valueOf(next), next instanceof NotificationMessages);
        TextView title = ((NotificationMessages) next).getSupportActionBar().getCustomView().findViewById(com.stripe.android.R.id.action_bar_title);
        assertEquals("Messages", title.getText().toString());
    }
}
