package com.wl.usrapp;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseException;

import app.order.AppUser;
import launch.Screens;

import org.robolectric.shadows.ShadowDialog;

/** Test side: reads the dialogs the app shows and makes users on the stand-in server. */
public final class Ui {
    /**
     * Every user newUser makes gets this password, so a test can sign in again with the email it
     * gets back.
     */
    static final String PASSWORD = "secret1";

    private Ui() {}

    /** The text of every dialog now showing. */
    static String dialogs() {
        StringBuilder text = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that were shown and later closed, so only those
            // still showing are read.
            if (dialog.isShowing()) collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /** Waits until a showing dialog holds text. */
    static boolean shows(String text) {
        return Screens.waitUntil(() -> dialogs().contains(text), 20000);
    }

    /** Closes the dialogs, as the user taps them away. */
    static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
    }

    private static void collect(View view, StringBuilder text) {
        // Buttons are TextViews too, so their labels are part of the text, each on its own line.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Signs up a new user on the server (left signed in) and returns its email. */
    public static String newUser(String name, String phone) throws ParseException {
        // nanoTime makes each email new, so sign-up does not clash with a user left by an earlier
        // run.
        String email = "user-" + System.nanoTime() + "@example.com";
        AppUser user = new AppUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(PASSWORD);
        user.setName(name);
        user.setPhoneNumber(phone);
        user.signUp();
        return email;
    }
}
