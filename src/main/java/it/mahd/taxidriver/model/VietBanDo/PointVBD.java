package it.mahd.taxidriver.model.VietBanDo;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the map service's WhatHere call.
 */
public class PointVBD {

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    public PointVBD(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
