/*
 * Holds a read-only drop-off point. With no setters, its values come only from reflective mapping,
 * such as the JSON that fills ThongTinKhachHang.
 */
package it.mahd.taxidriver.model;

/**
 * The customer's drop-off point.
 */
public class End {

    private double lat;
    private double lng;
    private String addr;

    public End() {
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddr() {
        return addr;
    }
}
