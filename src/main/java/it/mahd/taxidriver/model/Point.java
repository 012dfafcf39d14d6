package it.mahd.taxidriver.model;

/**
 * The start point of a trip; nothing reads its coordinates.
 */
public class Point {

    public Point() {
    }
}
