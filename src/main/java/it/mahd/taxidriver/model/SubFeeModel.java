package it.mahd.taxidriver.model;

/**
 * One surcharge of a trip, as DDApplication keeps them per trip; nothing reads or sets them.
 */
public class SubFeeModel {

    public SubFeeModel() {
    }
}
