/*
 * Contract for delivery pricing: fee for a distance and amount, minimum order, tax flag, range and
 * area coordinates.
 */
package app.order;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface DeliveryFee {
    double calculateFee(int distance, double amount);
    double getMinAmount();
    String getFeeType();
    boolean isTaxDeliveryFee();
    ArrayList<LatLng> getCoordinates();
    int getMaxRange();
}
