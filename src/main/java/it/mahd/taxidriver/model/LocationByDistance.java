package it.mahd.taxidriver.model;

/**
 * Distance driven so far on a trip (metres), measured from point to point.
 */
public class LocationByDistance {

    private double distance;

    public LocationByDistance() {
    }

    public double getDistace() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
