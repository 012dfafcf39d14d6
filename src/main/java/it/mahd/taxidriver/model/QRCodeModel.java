package it.mahd.taxidriver.model;

/**
 * A scanned payment code: the transaction id and its code.
 */
public class QRCodeModel {

    private String id;
    private String code;

    public QRCodeModel(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
