package it.mahd.taxidriver.model;

/**
 * Request that updates the meter record of the current trip before an online payment.
 * Callers pass (money, 0, false, 0, tienThucTe, km, true); the names of the 2nd-4th and the
 * last value are ours, the code shows only the values.
 */
public class UpdateTaxiMeterVer2 {

    private double money;
    private int id;
    private boolean daThanhToan;
    private int khuyenMai;
    private int tienThucTe;
    private int distance;
    private boolean thanhToanOnline;

    public UpdateTaxiMeterVer2(double money, int id, boolean daThanhToan, int khuyenMai, int tienThucTe, int distance, boolean thanhToanOnline) {
        this.money = money;
        this.id = id;
        this.daThanhToan = daThanhToan;
        this.khuyenMai = khuyenMai;
        this.tienThucTe = tienThucTe;
        this.distance = distance;
        this.thanhToanOnline = thanhToanOnline;
    }
}
