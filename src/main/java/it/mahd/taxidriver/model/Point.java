package it.mahd.taxidriver.model;

/**
 * The start point of a trip.
 */
public class Point {

    private double lat;
    private double lng;

    public Point() {
    }
}
