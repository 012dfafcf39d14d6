/*
 * Gson maps the JSON keys IsSuccess and Value onto these fields. The found point is read through
 * getValue().getResult(), and either link is null when its key is absent.
 */
package it.mahd.taxidriver.model.VietBanDo;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the GeoCoding call.
 */
public class GeoCodingReponse {

    @SerializedName("IsSuccess")
    private boolean isSuccess;

    @SerializedName("Value")
    private GeoCodingValue value;

    public GeoCodingReponse() {
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public GeoCodingValue getValue() {
        return value;
    }
}
