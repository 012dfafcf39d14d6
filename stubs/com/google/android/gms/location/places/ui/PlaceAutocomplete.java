/*
 * Stand-in for the old Google Places API (com.google.android.gms.location.places): starts the
 * place search and reads its result from the Intent the search activity returns. Written from the
 * app's callers only.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * A search activity answers with {@link Activity#RESULT_OK} and an Intent filled by
 * {@link #putPlace}, or with {@link #RESULT_ERROR} and a {@link Status} under {@link #EXTRA_STATUS}.
 */
public class PlaceAutocomplete {

    /** Result code of a failed search; differs from RESULT_OK (-1) and RESULT_CANCELED (0). */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /** {@link LatLng} (Parcelable) of the chosen place. */
    public static final String EXTRA_LAT_LNG = "com.google.android.gms.location.places.LAT_LNG";
    /** Address of the chosen place (CharSequence). */
    public static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ADDRESS";
    /** {@link Status} (Parcelable) of a failed search. */
    public static final String EXTRA_STATUS = "com.google.android.gms.location.places.STATUS";

    /** Search shown over the calling screen. */
    public static final int MODE_OVERLAY = 2;

    private PlaceAutocomplete() {
    }

    /** Builds the Intent that starts {@link PlaceAutocompleteActivity}. */
    public static class IntentBuilder {

        /** The mode is always MODE_OVERLAY; the search screen is the same. */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }

    /** Puts a place into a result Intent and returns the same Intent. */
    public static Intent putPlace(Intent data, LatLng latLng, CharSequence address) {
        data.putExtra(EXTRA_LAT_LNG, latLng);
        data.putExtra(EXTRA_ADDRESS, address);
        return data;
    }

    /** The place in a RESULT_OK Intent. */
    public static Place getPlace(Context context, Intent data) {
        final LatLng latLng = data.getParcelableExtra(EXTRA_LAT_LNG);
        final CharSequence address = data.getCharSequenceExtra(EXTRA_ADDRESS);
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public String toString() {
                return "Place{latLng=" + latLng + ", address=" + address + "}";
            }
        };
    }

    /** The status in a RESULT_ERROR Intent. */
    public static Status getStatus(Context context, Intent data) {
        return data.getParcelableExtra(EXTRA_STATUS);
    }
}
