package it.mahd.taxidriver.model;

/**
 * One surcharge of a trip: its type (an entry of the types_fee array) and amount.
 */
public class SubFeeModel {

    private String type;
    private double money;

    public SubFeeModel() {
    }
}
