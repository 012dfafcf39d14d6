/*
 * Represents a point with coordinates, an address text, a success flag and a time. It can be built
 * from a Places result, an End, an Android location, raw values, or defaults. The constructors
 * fill different fields: only the no-argument one sets a fallback address and the current time.
 * Only the raw-value one takes a time from its caller, and the others leave time null.
 */
package it.mahd.taxidriver.model;

import com.google.android.gms.location.places.Place;

import java.util.Date;

public class Location {

    private double lat;
    private double lng;
    private String addr;
    /**
     * Public and also reachable through accessors, so it can change without the setter. It starts
     * false in every constructor, either explicitly or by default.
     */
    public boolean isSuccess;
    private Date time;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Location(Place place) {
        this.lat = place.getLatLng().latitude;
        this.lng = place.getLatLng().longitude;
        // Leaves isSuccess false and time null. toString() is called on getAddress(), so the place
        // must carry an address.
        this.addr = place.getAddress().toString();
    }

    public Location() {
        this.lat = 0;
        this.lng = 0;
        // A fixed placeholder address, used when no real address is known.
        this.addr = "Không có địa chỉ";
        this.isSuccess = false;
        this.time = new Date();
    }

    public Location(End end) {
        this.lat = end.getLat();
        this.lng = end.getLng();
        this.addr = end.getAddr();
        this.isSuccess = false;
    }

    public Location(android.location.Location location) {
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
        // The address starts as an empty string, not null, and time stays null.
        this.addr = "";
        this.isSuccess = false;
    }

    /**
     * isSuccess is not assigned here, so it stays false.
     */
    public Location(double lat, double lng, String addr, Date time) {
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
        this.time = time;
    }

    @Override
    public String toString() {
        return "lat = " + lat + " ,lng = " + lng + " addr = " + addr;
    }
}
