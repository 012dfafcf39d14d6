package it.mahd.taxidriver.model;

/**
 * Payment figures of one trip: amount, discount and payment type.
 */
public class CommonPayModel {

    private double soTien;
    private double khuyenMai;
    private int typeThanhToan;

    public CommonPayModel() {
    }
}
