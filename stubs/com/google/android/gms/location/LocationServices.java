/*
 * Stand-in for Google Play services' location API (com.google.android.gms.location), whose host is
 * not on this machine: the client works over Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
