/*
 * Stand-in for the old Google Places API (com.google.android.gms.location.places): a chosen place.
 * Written from the app's callers only.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();

    CharSequence getAddress();
}
