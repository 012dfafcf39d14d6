/*
 * Wraps the single Result object under the Value key. getResult returns null when the JSON has no
 * Result key.
 */
package it.mahd.taxidriver.model.VietBanDo;

import com.google.gson.annotations.SerializedName;

/**
 * The value of a GeoCoding answer.
 */
public class GeoCodingValue {

    @SerializedName("Result")
    private GeoCodingResult result;

    public GeoCodingValue() {
    }

    public GeoCodingResult getResult() {
        return result;
    }
}
