package it.mahd.taxidriver.model;

/**
 * Answer of the address lookup service: status 1 = ok.
 */
public class AdsunGeocode {

    private int status;
    private String address;

    public AdsunGeocode() {
    }

    public int getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }
}
