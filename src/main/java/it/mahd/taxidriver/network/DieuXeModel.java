package it.mahd.taxidriver.network;

/**
 * A dispatch offer (the trip the driver is asked to take); nothing reads its fields.
 */
public class DieuXeModel {

    public DieuXeModel() {
    }
}
