package com.wl.usrapp;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The platform geocoder's answer for every Geocoder the app creates, as set by the test. */
@Implements(Geocoder.class)
public class GeocoderAnswer {
    /**
     * Static, so every Geocoder sees the same list. It starts empty until a test sets it.
     */
    static List<Address> answer = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // The same list comes back whatever name or result limit is passed.
        return answer;
    }
}
