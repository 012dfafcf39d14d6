package it.mahd.taxidriver.model;

/**
 * Payment request for a trip: the trip's fields plus the customer's trip id (cuocId) and the
 * scanned cards (qrCode; null for a ViettelPay QR request).
 */
public class PayQRCodeModel {

    private DiaChiBatDau diaChiBatDau;
    private DiaChiKetThuc diaChiKetThuc;
    private int soTien;
    private String maKhuyenMai;
    private String idCuocDongHo;
    private String sdtKhachHang;
    private String thoiGianBatDau;
    private String thoiGianKetThuc;
    private int khoangCach;
    private int typeThanhToan;
    private boolean cuocHopDong;
    private int tienThucTe;
    private int kmThucTe;
    private int cuocId;
    private String qrCode;

    public PayQRCodeModel() {
    }

    public PayQRCodeModel(CuocVangLai cuocVangLai) {
        this.diaChiBatDau = cuocVangLai.getDiaChiBatDau();
        this.diaChiKetThuc = cuocVangLai.getDiaChiKetThuc();
        this.soTien = cuocVangLai.getSoTien();
        this.maKhuyenMai = cuocVangLai.getMaKhuyenMai();
        this.idCuocDongHo = cuocVangLai.getIdCuocDongHo();
        this.sdtKhachHang = cuocVangLai.getSdtKhachHang();
        this.thoiGianBatDau = cuocVangLai.getThoiGianBatDau();
        this.thoiGianKetThuc = cuocVangLai.getThoiGianKetThuc();
        this.khoangCach = cuocVangLai.getKhoangCach();
        this.typeThanhToan = cuocVangLai.getTypeThanhToan();
    }

    public void setCuocHopDong(boolean cuocHopDong) {
        this.cuocHopDong = cuocHopDong;
    }

    public void setTienThucTe(int tienThucTe) {
        this.tienThucTe = tienThucTe;
    }

    public void setKmThucTe(int kmThucTe) {
        this.kmThucTe = kmThucTe;
    }

    public void setCuocId(int cuocId) {
        this.cuocId = cuocId;
    }

    public void setMaKhuyenMai(String maKhuyenMai) {
        this.maKhuyenMai = maKhuyenMai;
    }

    public void setSdtKhachHang(String sdtKhachHang) {
        this.sdtKhachHang = sdtKhachHang;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
