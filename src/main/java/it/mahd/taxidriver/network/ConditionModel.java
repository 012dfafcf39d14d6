package it.mahd.taxidriver.network;

/**
 * One promotion band: the discount value applies when the meter amount is within min..max
 * (inclusive). model and soGhe name the vehicle kind it is for (see Util.filterConditionModel).
 */
public class ConditionModel {

    private double min;
    private double max;
    private double value;
    private String model;
    private int soGhe;

    public ConditionModel() {
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /**
     * Money, or a percent when the customer's promotion is a percentage.
     */
    public double getValue() {
        return value;
    }

    public String getModel() {
        return model;
    }

    public int getSoGhe() {
        return soGhe;
    }
}
