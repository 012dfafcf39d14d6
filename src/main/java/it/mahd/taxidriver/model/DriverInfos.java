/*
 * Reads the driver's name out of a T90 report through Gson.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Driver section of a T90 device report.
 */
public class DriverInfos {

    @SerializedName("DriverName")
    @Expose
    private String driverName;

    public DriverInfos() {
    }

    public String getDriverName() {
        return driverName;
    }
}
