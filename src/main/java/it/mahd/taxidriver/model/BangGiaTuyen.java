package it.mahd.taxidriver.model;

/**
 * A fixed-route price table: one-way price within kmKhongChe metres and
 * thoiGianKhongChe1Chieu seconds, then tienQuaKm per extra km and tienQuaThoiGian per extra
 * minute. model and soGhe name the vehicle kind it is for (see Util.filterBanggiaTuyen).
 */
public class BangGiaTuyen {

    private String tenTuyen;
    private String model;
    private int soGhe;
    private double kmKhongChe;
    private int thoiGianKhongChe1Chieu;
    private double tien1Chieu;
    private double tienQuaKm;
    private double tienQuaThoiGian;

    public BangGiaTuyen() {
    }

    public String getTenTuyen() {
        return tenTuyen;
    }

    public String getModel() {
        return model;
    }

    public int getSoGhe() {
        return soGhe;
    }

    public double getKmKhongChe() {
        return kmKhongChe;
    }

    public int getThoiGianKhongChe1Chieu() {
        return thoiGianKhongChe1Chieu;
    }

    public double getTien1Chieu() {
        return tien1Chieu;
    }

    public double getTienQuaKm() {
        return tienQuaKm;
    }

    public double getTienQuaThoiGian() {
        return tienQuaThoiGian;
    }
}
