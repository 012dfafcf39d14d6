package it.mahd.taxidriver.network;

/**
 * A dispatch offer (the trip the driver is asked to take).
 */
public class DieuXeModel {

    private String id;
    private String address;
    private double lat;
    private double lng;

    public DieuXeModel() {
    }
}
