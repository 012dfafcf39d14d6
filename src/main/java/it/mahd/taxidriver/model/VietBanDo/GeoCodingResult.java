/*
 * Gson reads Latitude and Longitude from the JSON keys of the same name. A key missing from the
 * answer leaves its coordinate at 0.0.
 */
package it.mahd.taxidriver.model.VietBanDo;

import com.google.gson.annotations.SerializedName;

/**
 * The point found for an address.
 */
public class GeoCodingResult {

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    public GeoCodingResult() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
