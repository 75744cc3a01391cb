/*
 * Checks that the home screen's message panel fills in with the selected location's message, and
 * that tapping the panel opens the messages screen listing that one message. The panel is loaded
 * asynchronously, so the test waits for a non-empty title before reading the other fields.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessagesTest {

    @Test
    public void homeMessagePanelShowsTheLocationsMessageAndOpensTheMessagesScreen() {
        CartActivityTest.loadStore("locDowntown");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView panelTitle = home.findViewById(R.id.msg_title);
        // Waits up to ten seconds for the message to arrive and fill the panel.
        assertTrue(Screens.waitUntil(() -> panelTitle.getText().length() > 0, 10000));
        assertEquals("Welcome!", panelTitle.getText().toString());
        assertEquals("Take 10% off orders over $20 with code SAVE10.", ((TextView) home.findViewById(R.id.msg_desc)).getText().toString());
        assertEquals("Order now", ((TextView) home.findViewById(R.id.msg_btn)).getText().toString());

        home.findViewById(R.id.message_layout).performClick();
        // Screens.follow returns the next started activity; String.valueOf(next) as the failure
        // message names whatever screen opened instead.
        Activity next = Screens.follow(5000);
        assertTrue(String.valueOf(next), next instanceof NotificationMessages);
        TextView title = ((NotificationMessages) next).getSupportActionBar().getCustomView().findViewById(com.stripe.android.R.id.action_bar_title);
        assertEquals("Messages", title.getText().toString());
        ListView list = next.findViewById(R.id.message_list);
        // The list holds the single message, and each row uses the platform's two-line ids text1
        // and text2.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome!", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Take 10% off orders over $20 with code SAVE10.", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
