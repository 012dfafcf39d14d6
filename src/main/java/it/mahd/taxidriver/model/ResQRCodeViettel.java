package it.mahd.taxidriver.model;

/**
 * Answer to a ViettelPay QR request: status 1 = ok, code = the QR content to show.
 */
public class ResQRCodeViettel {

    private int status;
    private String code;
    private String message;

    public ResQRCodeViettel() {
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
