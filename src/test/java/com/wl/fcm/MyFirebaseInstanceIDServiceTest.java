/*
 * Checks that a new messaging token handed to the service becomes the session's device id and is
 * saved on the current Parse installation. The server copy is polled over the REST API until it
 * matches. After the session value is cleared, the device id is read back from the installation.
 */
package com.wl.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.parse.ParseInstallation;

import app.order.Session;
import app.theme.AppConfig;
import launch.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void newTokenIsKeptInSessionAndSavedOnTheInstallation() throws Exception {
        // nanoTime makes the token unique per run, so a value stored by an earlier run cannot end
        // the wait early.
        String token = "fcm-" + System.nanoTime();
        // As FCM calls the service when it issues a token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken(token);
        assertEquals(token, Session.getDeviceId());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation may have no objectId until it is saved. The helper returns null then,
        // so the wait keeps polling.
        assertTrue(Screens.waitUntil(() -> token.equals(stored(installation.getObjectId())), 20000));
        // A later run, before FCM calls again, reads the installation's copy.
        Session.setDeviceId(null);
        assertEquals(token, Session.getDeviceId());
    }

    /** The token the server holds for the installation. */
    private static String stored(String objectId) {
        if (objectId == null) return null;
        try {
            // Reads the installation through the Parse server's REST endpoint, which requires the
            // application id header.
            HttpURLConnection get = (HttpURLConnection) new URL(AppConfig.parseServerUrl + "installations/" + objectId).openConnection();
            get.setRequestProperty("X-Parse-Application-Id", AppConfig.parseAppId);
            // The "\\A" delimiter makes Scanner return the whole body as one token. optString
            // gives "" when the field is absent, so the comparison fails and polling continues.
            return new JSONObject(new Scanner(get.getInputStream()).useDelimiter("\\A").next()).optString("GCMSenderId");
        } catch (Exception e) {
            // A failed request fails the test at once instead of letting the wait run to its
            // timeout.
            throw new AssertionError(e);
        }
    }
}
