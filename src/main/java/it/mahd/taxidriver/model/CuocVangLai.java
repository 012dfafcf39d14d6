/*
 * Carries one trip to be paid as a plain bean that callers fill through setters and read through
 * getters. PayQRCodeModel hands each of its ten fields across through these same getter and setter
 * pairs when it builds a payment request.
 */
package it.mahd.taxidriver.model;

/**
 * A trip to be paid, as sent to the server. typeThanhToan: 0 SCC code, 1 ViettelPay QR,
 * 2 SCC card. soTien is the gross amount; khoangCach is in metres.
 */
public class CuocVangLai {

    /**
     * The start and end addresses are snapshots taken from a Location when they are built, so
     * later changes to that Location do not reach them.
     */
    private DiaChiBatDau diaChiBatDau;
    private DiaChiKetThuc diaChiKetThuc;
    /**
     * Kept as an int, so a caller holding a double amount has to round or cut it before calling
     * setSoTien.
     */
    private int soTien;
    private String maKhuyenMai;
    private String idCuocDongHo;
    private String sdtKhachHang;
    /**
     * The start and end times are plain text in whatever form the caller writes; nothing here
     * parses or checks them.
     */
    private String thoiGianBatDau;
    private String thoiGianKetThuc;
    private int khoangCach;
    /**
     * The setter takes any int without checking it against the three codes.
     */
    private int typeThanhToan;

    /**
     * The empty constructor leaves every number at 0 and every reference null, so typeThanhToan
     * reads as 0 until it is set.
     */
    public CuocVangLai() {
    }

    public DiaChiBatDau getDiaChiBatDau() {
        return diaChiBatDau;
    }

    public void setDiaChiBatDau(DiaChiBatDau diaChiBatDau) {
        this.diaChiBatDau = diaChiBatDau;
    }

    public DiaChiKetThuc getDiaChiKetThuc() {
        return diaChiKetThuc;
    }

    public void setDiaChiKetThuc(DiaChiKetThuc diaChiKetThuc) {
        this.diaChiKetThuc = diaChiKetThuc;
    }

    public int getSoTien() {
        return soTien;
    }

    public void setSoTien(int soTien) {
        this.soTien = soTien;
    }

    public String getMaKhuyenMai() {
        return maKhuyenMai;
    }

    public void setMaKhuyenMai(String maKhuyenMai) {
        this.maKhuyenMai = maKhuyenMai;
    }

    /**
     * Numeric text; "0" = no meter record.
     */
    public String getIdCuocDongHo() {
        return idCuocDongHo;
    }

    public void setIdCuocDongHo(String idCuocDongHo) {
        this.idCuocDongHo = idCuocDongHo;
    }

    public String getSdtKhachHang() {
        return sdtKhachHang;
    }

    public void setSdtKhachHang(String sdtKhachHang) {
        this.sdtKhachHang = sdtKhachHang;
    }

    public String getThoiGianBatDau() {
        return thoiGianBatDau;
    }

    public void setThoiGianBatDau(String thoiGianBatDau) {
        this.thoiGianBatDau = thoiGianBatDau;
    }

    public String getThoiGianKetThuc() {
        return thoiGianKetThuc;
    }

    public void setThoiGianKetThuc(String thoiGianKetThuc) {
        this.thoiGianKetThuc = thoiGianKetThuc;
    }

    public int getKhoangCach() {
        return khoangCach;
    }

    public void setKhoangCach(int khoangCach) {
        this.khoangCach = khoangCach;
    }

    public int getTypeThanhToan() {
        return typeThanhToan;
    }

    public void setTypeThanhToan(int typeThanhToan) {
        this.typeThanhToan = typeThanhToan;
    }
}
