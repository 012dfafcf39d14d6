/*
 * Wraps one scanned prepaid-card code, which is set once in the constructor and only read back.
 */
package it.mahd.taxidriver.model;

/**
 * A scanned prepaid-card code.
 */
public class QRCodeCardModel {

    private String code;

    public QRCodeCardModel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
