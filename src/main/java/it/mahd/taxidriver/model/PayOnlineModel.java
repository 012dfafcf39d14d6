/*
 * Bundles the state for one pay-online dialog: a show flag, an amount, a discount, an id, a
 * creation time string and an int type. The six-argument constructor sets all of them at once and
 * is the only way to build an instance. Every field also has a setter, so an instance can be
 * updated in place after creation. No field is validated, so the type codes and the time format
 * are whatever the caller passes.
 */
package it.mahd.taxidriver.model;

public class PayOnlineModel {
    private boolean isShowDialogPayOnline;
    /**
     * Two doubles share one declaration, and the constructor is the only place both get set
     * together.
     */
    private double moneyDialogPayOnline, discountDialogPayOnline;
    private int idCuocDialogPayOnline;

    private String timeCreate;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShowDialogPayOnline() {
        return isShowDialogPayOnline;
    }

    public void setShowDialogPayOnline(boolean showDialogPayOnline) {
        isShowDialogPayOnline = showDialogPayOnline;
    }

    public double getMoneyDialogPayOnline() {
        return moneyDialogPayOnline;
    }

    public void setMoneyDialogPayOnline(double moneyDialogPayOnline) {
        this.moneyDialogPayOnline = moneyDialogPayOnline;
    }

    public double getDiscountDialogPayOnline() {
        return discountDialogPayOnline;
    }

    public void setDiscountDialogPayOnline(double discountDialogPayOnline) {
        this.discountDialogPayOnline = discountDialogPayOnline;
    }

    public int getIdCuocDialogPayOnline() {
        return idCuocDialogPayOnline;
    }

    public void setIdCuocDialogPayOnline(int idCuocDialogPayOnline) {
        this.idCuocDialogPayOnline = idCuocDialogPayOnline;
    }

    public String getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(String timeCreate) {
        this.timeCreate = timeCreate;
    }

    /**
     * Arguments are assigned in this order: flag, money, discount, id, time, type. Swapping money
     * and discount still compiles, because both are double.
     */
    public PayOnlineModel(boolean isShowDialogPayOnline, double moneyDialogPayOnline, double discountDialogPayOnline, int idCuocDialogPayOnline, String timeCreate, int type) {
        this.isShowDialogPayOnline = isShowDialogPayOnline;
        this.moneyDialogPayOnline = moneyDialogPayOnline;
        this.discountDialogPayOnline = discountDialogPayOnline;
        this.idCuocDialogPayOnline = idCuocDialogPayOnline;
        this.timeCreate = timeCreate;
        this.type = type;
    }
}
