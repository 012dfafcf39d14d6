package it.mahd.taxidriver.model;

/**
 * A scanned prepaid card: its id, its value, its expiry date (limit, date text) and its code.
 */
public class ResultSCCCardModel {

    private int id;
    private double money;
    private String limit;
    private String code;

    public ResultSCCCardModel() {
    }

    public int getId() {
        return id;
    }

    public double getMoney() {
        return money;
    }

    public String getLimit() {
        return limit;
    }

    public String getCode() {
        return code;
    }
}
