package it.mahd.taxidriver.model.VietBanDo;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the WhatHere call: the place at a point.
 */
public class SingleVietBandoPOI {

    @SerializedName("Value")
    private ValuePOI value;

    public SingleVietBandoPOI() {
    }

    public ValuePOI getValue() {
        return value;
    }
}
