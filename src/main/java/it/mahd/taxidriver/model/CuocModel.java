/*
 * Holds one record and converts some inputs as they are stored. setCuocKm divides by 100, setMoney
 * multiplies by 100, and the time setters expand a trailing two-digit year to 20yy. Getters return
 * the stored, converted values, so a value passed to a setter reads back different. The *String
 * getters reformat the stored times to HH:mm. equals compares all six fields while hashCode uses
 * only stt, so equal objects always share a hash.
 */
package it.mahd.taxidriver.model;

import it.mahd.taxidriver.util.UtilView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Objects;

public class CuocModel implements Serializable {

    private int stt;
    private double cuocKm;
    private String timewait;
    private String beginTime;
    private String endTime;
    private double money;

    public double getCuocKm() {
        return cuocKm;
    }

    public void setCuocKm(double cuocKm) {
        // Stored scaled down: passing 250 keeps 2.5, and getCuocKm returns 2.5, not the value that
        // was passed in.
        this.cuocKm = cuocKm / 100.0;
    }

    public int getStt() {
        return stt;
    }

    public void setStt(int stt) {
        this.stt = stt;
    }

    public String getTimewait() {
        return timewait;
    }

    public void setTimewait(String timewait) {
        this.timewait = timewait;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getBeginTimeString() {
        // The parse pattern expects a four-digit year, which matches what setBeginTime stores
        // after addYear; only hour and minute are kept.
        return UtilView.stringToDateTime(beginTime, "HH:mm-dd/MM/yyyy", "HH:mm");
    }


    public void setBeginTime(String beginTime) {
        this.beginTime = this.addYear(beginTime);
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeString() {
        return UtilView.stringToDateTime(endTime, "HH:mm-dd/MM/yyyy", "HH:mm");
    }

    public void setEndTime(String endTime) {
        this.endTime = this.addYear(endTime);
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        // Stored scaled up: passing 12.5 keeps 1250.0, which getMoney returns as is.
        this.money = money * 100;
    }

    /**
     * Groups thousands and drops decimals, so 1234567 becomes 1,234,567 when the default locale
     * groups with commas; the separator follows the default locale.
     */
    private String formatString(double num) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.applyPattern("#,###");
        return df.format(num);
    }

    // Expands a two-digit year at the end of the string to "20yy"
    private String addYear(String time) {
        // Null or empty input is stored as an empty string, not null.
        if (time == null || time.isEmpty()) return "";
        String[] arr = time.split("/");
        // For 08:30-15/06/24, the last split piece is 24 and begin is 08:30-15/06, which gives
        // 08:30-15/06/2024. The input needs at least one slash, because lastIndexOf returns -1
        // otherwise and substring throws.
        String begin = time.substring(0, time.lastIndexOf("/"));
        return begin + "/20" + arr[arr.length - 1];
    }

    @Override
    public int hashCode() {
        // Using stt alone stays consistent with equals, because any two equal objects also share
        // stt.
        return this.stt;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CuocModel)) return false;
        CuocModel cuoc = (CuocModel) obj;
        // The doubles are compared with ==, so the stored, scaled values must match exactly.
        return this.stt == cuoc.stt && this.cuocKm == cuoc.getCuocKm()
                && Objects.equals(this.beginTime, cuoc.getBeginTime()) && Objects.equals(this.endTime, cuoc.getEndTime())
                && this.money == cuoc.getMoney() && Objects.equals(this.timewait, cuoc.getTimewait());
    }
}
