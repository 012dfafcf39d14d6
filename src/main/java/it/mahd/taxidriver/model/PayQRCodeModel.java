package it.mahd.taxidriver.model;

/**
 * Payment request for a trip: the trip's fields plus the customer's trip id (cuocId) and the
 * scanned cards (qrCode; null for a ViettelPay QR request).
 */
public class PayQRCodeModel extends CuocVangLaiVer2 {

    private int cuocId;
    private String qrCode;

    public PayQRCodeModel(CuocVangLai cuocVangLai) {
        setDiaChiBatDau(cuocVangLai.getDiaChiBatDau());
        setDiaChiKetThuc(cuocVangLai.getDiaChiKetThuc());
        setSoTien(cuocVangLai.getSoTien());
        setMaKhuyenMai(cuocVangLai.getMaKhuyenMai());
        setIdCuocDongHo(cuocVangLai.getIdCuocDongHo());
        setSdtKhachHang(cuocVangLai.getSdtKhachHang());
        setThoiGianBatDau(cuocVangLai.getThoiGianBatDau());
        setThoiGianKetThuc(cuocVangLai.getThoiGianKetThuc());
        setKhoangCach(cuocVangLai.getKhoangCach());
        setTypeThanhToan(cuocVangLai.getTypeThanhToan());
    }

    public void setCuocId(int cuocId) {
        this.cuocId = cuocId;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
