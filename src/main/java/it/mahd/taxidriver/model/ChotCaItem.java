/*
 * Plain snapshot of numeric counters and a time string, with no Gson annotations and no declared
 * constructor. The fields are boxed and start null. HistoryChotCaItem unboxes them in arithmetic,
 * so its two-snapshot constructor needs every numeric field set on both snapshots.
 */
package it.mahd.taxidriver.model;

public class ChotCaItem {
    private Double tien;
    private Double km;
    private Double kmSd;
    private Double cuoc;
    private String time;

    public Double getTien() {
        return tien;
    }

    public void setTien(Double tien) {
        this.tien = tien;
    }

    public Double getKm() {
        return km;
    }

    public void setKm(Double km) {
        this.km = km;
    }

    public Double getKmSd() {
        return kmSd;
    }

    public void setKmSd(Double kmSd) {
        this.kmSd = kmSd;
    }

    public Double getCuoc() {
        return cuoc;
    }

    public void setCuoc(Double cuoc) {
        this.cuoc = cuoc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
