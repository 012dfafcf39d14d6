package it.mahd.taxidriver.model;

/**
 * Plain server answer: status 1 = ok, message for the driver.
 */
public class RootRespModel {

    private int status;
    private String message;

    public RootRespModel() {
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
