package it.mahd.taxidriver.model;

/**
 * A place in a trip-history record.
 */
public class LocationNew {

    private String address;

    public LocationNew() {
    }

    public String getAddress() {
        return address;
    }
}
