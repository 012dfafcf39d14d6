package it.mahd.taxidriver.model;

/**
 * Answer to creating a street trip: status 1 = ok; thanhToanOnline = pay online now for
 * soTien minus soTienKhuyenMaiDaTinh under trip id idCuoc.
 */
public class RespoCuocVangLai {

    private int status;
    private boolean thanhToanOnline;
    private double soTien;
    private double soTienKhuyenMaiDaTinh;
    private int idCuoc;
    private String message;

    public RespoCuocVangLai() {
    }

    public int getStatus() {
        return status;
    }

    public boolean getThanhToanOnline() {
        return thanhToanOnline;
    }

    public double getSoTien() {
        return soTien;
    }

    public double getSoTienKhuyenMaiDaTinh() {
        return soTienKhuyenMaiDaTinh;
    }

    public int getIdCuoc() {
        return idCuoc;
    }

    public String getMessage() {
        return message;
    }
}
