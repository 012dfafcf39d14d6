package it.mahd.taxidriver.model;

/**
 * Distance driven so far on a trip (metres), measured from point to point; lat and lng are the
 * last point counted.
 */
public class LocationByDistance {

    private double distance;
    private double lat;
    private double lng;

    public LocationByDistance() {
    }

    public LocationByDistance(double distance, double lat, double lng) {
        this.distance = distance;
        this.lat = lat;
        this.lng = lng;
    }

    public double getDistace() {
        return distance;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
