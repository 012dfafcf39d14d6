/*
 * Captures a trip's start point by copying latitude, longitude and address text out of a Location.
 */
package it.mahd.taxidriver.model;

/**
 * Start address of a trip.
 */
public class DiaChiBatDau {

    private double lat;
    private double lng;
    private String addr;

    public DiaChiBatDau(Location location) {
        this.lat = location.getLat();
        this.lng = location.getLng();
        this.addr = location.getAddr();
    }
}
