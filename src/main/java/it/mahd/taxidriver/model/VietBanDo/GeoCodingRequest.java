package it.mahd.taxidriver.model.VietBanDo;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of the map service's GeoCoding call.
 */
public class GeoCodingRequest {

    @SerializedName("Address")
    private String address;

    public GeoCodingRequest(String address) {
        this.address = address;
    }
}
