/*
 * Sets up process-wide state when the app starts: it keeps the application context for static
 * access and runs Startup. It registers AppUser with Parse, then initializes Parse with the app id
 * and server URL, turns on automatic users with a default ACL, initializes Facebook login,
 * subscribes to a push channel and observes the process lifecycle.
 */
package com.wl.usrapp;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;

import app.api.AppUtils;
import app.order.AppUser;

import support.startup.Startup;

public class App extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Startup.init(this);
        // Registration must come before Parse.initialize so Parse returns AppUser instances for
        // the user class.
        ParseObject.registerSubclass(AppUser.class);
        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(this);
        builder.applicationId(AppUtils.appId());
        builder.server(AppUtils.serverUrl());
        Parse.initialize(builder.build());
        ParseUser.enableAutomaticUser();
        // The true flag gives the current user read and write access on objects created with the
        // empty default ACL.
        ParseACL.setDefaultACL(new ParseACL(), true);
        ParseFacebookUtils.initialize(getApplicationContext());
        ParsePush.subscribeInBackground("freshbytes.salvatoreitalianrestaurant");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifeCycle());
    }
}
