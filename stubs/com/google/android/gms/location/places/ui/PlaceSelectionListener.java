/*
 * Stand-in for the old Google Places API (com.google.android.gms.location.places): callbacks of a
 * place search. Written from the app's callers only.
 */
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {

    void onPlaceSelected(Place place);

    void onError(Status status);
}
