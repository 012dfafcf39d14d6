/*
 * Holds a set of settings as plain mutable fields, each read and written only through its own
 * getter and setter, with no checks, conversions or rules linking one field to another. Several
 * fields start with a non-zero default: countdown 20, timesync 5, a 1000 amount, and 1000000 for
 * three int fields. A freshly built object keeps those values until a setter replaces them. Int
 * fields with no initializer start at 0 and booleans at false. Nothing here is synchronized.
 */
package it.mahd.taxidriver.model;

public class ConfigServer {

    private int countdown = 20;
    private boolean rotate = false;
    private int timesync = 5;
    private boolean tungdiem = false;
    private int CachDieu = 0;
    private boolean kiemtravitridonkhach = false;
    private int khoangcachdonkhach = 0;
    private int khoangcachtrakhach = 0;
    private int thoigiantudongbaoban = 1000000;
    private int thoigiantudonglogout = 1000000;
    /**
     * Has no initializer, so this reads 0 until set, unlike the 1000000 defaults on the fields
     * around it.
     */
    private int khoangcachkiemtralogout;
    private int TimeOutGiaoDichOnline = 1000000;
    private int SoTienNhoNhatTaiXeDuocSua = 1000;
    /**
     * This field and the next have no initializer, so both read 0 until a setter is called.
     */
    private int GioiHanViTienKhongDieu;
    private int GioiHanViTienCanhBao;
    /**
     * Defaults to false. Its getter below is named with an is- prefix, while every other boolean
     * here uses get-.
     */
    private boolean BatBuocUpAppTaiXeMoiNhat;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public boolean getRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public int getTimesync() {
        return timesync;
    }

    public void setTimesync(int timesync) {
        this.timesync = timesync;
    }

    public boolean getTungdiem() {
        return tungdiem;
    }

    public void setTungdiem(boolean tungdiem) {
        this.tungdiem = tungdiem;
    }

    public int getCachDieu() {
        return CachDieu;
    }

    public void setCachDieu(int cachDieu) {
        // No this. prefix is needed because the parameter starts lower-case and the field
        // upper-case, so the parameter does not shadow the field.
        CachDieu = cachDieu;
    }

    public boolean getKiemtravitridonkhach() {
        return kiemtravitridonkhach;
    }

    public void setKiemtravitridonkhach(boolean kiemtravitridonkhach) {
        this.kiemtravitridonkhach = kiemtravitridonkhach;
    }

    public int getKhoangcachdonkhach() {
        return khoangcachdonkhach;
    }

    public void setKhoangcachdonkhach(int khoangcachdonkhach) {
        this.khoangcachdonkhach = khoangcachdonkhach;
    }

    public int getKhoangcachtrakhach() {
        return khoangcachtrakhach;
    }

    public void setKhoangcachtrakhach(int khoangcachtrakhach) {
        this.khoangcachtrakhach = khoangcachtrakhach;
    }

    public int getThoigiantudongbaoban() {
        return thoigiantudongbaoban;
    }

    public void setThoigiantudongbaoban(int thoigiantudongbaoban) {
        this.thoigiantudongbaoban = thoigiantudongbaoban;
    }

    public int getThoigiantudonglogout() {
        return thoigiantudonglogout;
    }

    public void setThoigiantudonglogout(int thoigiantudonglogout) {
        this.thoigiantudonglogout = thoigiantudonglogout;
    }

    public int getKhoangcachkiemtralogout() {
        return khoangcachkiemtralogout;
    }

    public void setKhoangcachkiemtralogout(int khoangcachkiemtralogout) {
        this.khoangcachkiemtralogout = khoangcachkiemtralogout;
    }

    public int getTimeOutGiaoDichOnline() {
        return TimeOutGiaoDichOnline;
    }

    public void setTimeOutGiaoDichOnline(int timeOutGiaoDichOnline) {
        TimeOutGiaoDichOnline = timeOutGiaoDichOnline;
    }

    public int getSoTienNhoNhatTaiXeDuocSua() {
        return SoTienNhoNhatTaiXeDuocSua;
    }

    public void setSoTienNhoNhatTaiXeDuocSua(int soTienNhoNhatTaiXeDuocSua) {
        SoTienNhoNhatTaiXeDuocSua = soTienNhoNhatTaiXeDuocSua;
    }

    public int getGioiHanViTienKhongDieu() {
        return GioiHanViTienKhongDieu;
    }

    public void setGioiHanViTienKhongDieu(int gioiHanViTienKhongDieu) {
        GioiHanViTienKhongDieu = gioiHanViTienKhongDieu;
    }

    public int getGioiHanViTienCanhBao() {
        return GioiHanViTienCanhBao;
    }

    public void setGioiHanViTienCanhBao(int gioiHanViTienCanhBao) {
        GioiHanViTienCanhBao = gioiHanViTienCanhBao;
    }

    public boolean isBatBuocUpAppTaiXeMoiNhat() {
        return BatBuocUpAppTaiXeMoiNhat;
    }

    public void setBatBuocUpAppTaiXeMoiNhat(boolean batBuocUpAppTaiXeMoiNhat) {
        BatBuocUpAppTaiXeMoiNhat = batBuocUpAppTaiXeMoiNhat;
    }
}
