/*
 * Groups four nested blocks, current, driver, common and meter information, as Gson maps them from
 * the CurrentInfos, DriverInfos, CommonInfos and MeterInfos keys. Any block missing from the JSON
 * stays null, and the TaxiModelNew constructor that reads this object checks each block for null
 * before use.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class T90Info {
    @SerializedName("CurrentInfos")
    @Expose
    private CurrentInfos currentInfos;

    @SerializedName("DriverInfos")
    @Expose
    private DriverInfos driverInfos;


    @SerializedName("CommonInfos")
    @Expose
    private CommonInfos commonInfos;


    @SerializedName("MeterInfos")
    @Expose
    private MeterInfos meterInfos;


    /**
     * The explicit no-argument constructor leaves all four blocks null until Gson or a setter
     * fills them.
     */
    public T90Info() {
    }

    public CommonInfos getCommonInfos() {
        return commonInfos;
    }

    public void setCommonInfos(CommonInfos commonInfos) {
        this.commonInfos = commonInfos;
    }

    public MeterInfos getMeterInfos() {
        return meterInfos;
    }

    public void setMeterInfos(MeterInfos meterInfos) {
        this.meterInfos = meterInfos;
    }


    public CurrentInfos getCurrentInfos() {
        return currentInfos;
    }

    public void setCurrentInfos(CurrentInfos currentInfos) {
        this.currentInfos = currentInfos;
    }


    public DriverInfos getDriverInfos() {
        return driverInfos;
    }

    public void setDriverInfos(DriverInfos driverInfos) {
        this.driverInfos = driverInfos;
    }

}
