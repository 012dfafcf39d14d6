package it.mahd.taxidriver.model;

/**
 * A trip to be paid with the meter's own figures: tienThucTe (money) and kmThucTe (metres),
 * and whether it is a fixed-route (contract) trip.
 */
public class CuocVangLaiVer2 extends CuocVangLai {

    private boolean cuocHopDong;
    private int tienThucTe;
    private int kmThucTe;

    public CuocVangLaiVer2() {
    }

    public boolean getCuocHopDong() {
        return cuocHopDong;
    }

    public void setCuocHopDong(boolean cuocHopDong) {
        this.cuocHopDong = cuocHopDong;
    }

    public int getTienThucTe() {
        return tienThucTe;
    }

    public void setTienThucTe(int tienThucTe) {
        this.tienThucTe = tienThucTe;
    }

    public int getKmThucTe() {
        return kmThucTe;
    }

    public void setKmThucTe(int kmThucTe) {
        this.kmThucTe = kmThucTe;
    }
}
