/*
 * Holds one running total as a double; there is no setter, so it gets its value only from outside
 * code such as a JSON parser.
 */
package it.mahd.taxidriver.model;

/**
 * The taximeter's running totals.
 */
public class TichLuyDongHo {

    private double totalCount;

    public TichLuyDongHo() {
    }

    public double getTotalCount() {
        return totalCount;
    }
}
