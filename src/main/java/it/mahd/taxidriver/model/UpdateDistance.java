package it.mahd.taxidriver.model;

/**
 * Request for a new price: the distance driven (metres, as text) from the pick-up point
 * (latFrom, lngFrom) to the current position (latTo, lngTo).
 */
public class UpdateDistance {

    private String distance;
    private double latFrom;
    private double lngFrom;
    private double latTo;
    private double lngTo;

    public UpdateDistance(String distance, double latFrom, double lngFrom, double latTo, double lngTo) {
        this.distance = distance;
        this.latFrom = latFrom;
        this.lngFrom = lngFrom;
        this.latTo = latTo;
        this.lngTo = lngTo;
    }
}
