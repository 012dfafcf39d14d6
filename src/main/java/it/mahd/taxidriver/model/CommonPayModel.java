package it.mahd.taxidriver.model;

/**
 * Payment figures of one trip, as DDApplication keeps them per trip; nothing reads or sets them.
 */
public class CommonPayModel {

    public CommonPayModel() {
    }
}
