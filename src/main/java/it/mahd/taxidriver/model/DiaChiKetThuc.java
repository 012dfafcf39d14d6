/*
 * Captures a trip's end point by copying latitude, longitude and address text out of a Location.
 */
package it.mahd.taxidriver.model;

/**
 * End address of a trip.
 */
public class DiaChiKetThuc {

    private double lat;
    private double lng;
    private String addr;

    public DiaChiKetThuc(Location location) {
        this.lat = location.getLat();
        this.lng = location.getLng();
        this.addr = location.getAddr();
    }
}
