package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.order.RestaurantStore;
import app.theme.AppConfig;
import launch.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsConfigLocationsAndMenuThenOpensLocationSearch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity next = Screens.follow(30000);
        // The seed has two locations, so the user picks one first.
        assertTrue(String.valueOf(next), next instanceof SearchLocationActivity);
        assertEquals(2, RestaurantStore.getLocationCount());
        assertNotNull(RestaurantStore.getSelectedLocation().getMenu());
    }

    @Test
    public void serverDownOffersTryAgainThatSucceedsOnceTheServerIsBack() {
        String api = AppConfig.apiBaseUrl;
        AppConfig.apiBaseUrl = "http://127.0.0.1:9/api/";
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try Again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close App", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        AppConfig.apiBaseUrl = api;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.follow(30000) instanceof SearchLocationActivity);
    }
}
