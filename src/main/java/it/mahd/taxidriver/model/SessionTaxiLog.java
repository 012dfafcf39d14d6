/*
 * Holds one record of company, begin and end times and locations, driver and other values as Gson
 * reads it from or writes it to JSON, with plain getters and setters and no logic of its own. On
 * each field, @SerializedName fixes the JSON key separately from the Java name. @Expose keeps the
 * field included when the Gson instance is built to skip fields without that annotation. Every
 * field is a wrapper type, String or object, so any key missing from the JSON leaves its field
 * null. The two location fields are LocationNew objects that Gson fills from nested JSON objects.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionTaxiLog {

    @SerializedName("Id")
    @Expose
    private Integer id;

    @SerializedName("CompanyId")
    @Expose
    private Integer companyId;

    @SerializedName("CompanyName")
    @Expose
    private String companyName;

    /**
     * Times stay as the raw strings from the JSON; nothing here parses or checks their format, so
     * callers that compare or convert them must handle whatever format arrives.
     */
    @SerializedName("BeginTime")
    @Expose
    private String beginTime;

    /**
     * BeginLocation and EndLocation become separate LocationNew instances built from nested
     * objects; either stays null if its key is missing or null in the JSON.
     */
    @SerializedName("BeginLocation")
    @Expose
    private LocationNew beginLocation;

    @SerializedName("EndTime")
    @Expose
    private String endTime;

    @SerializedName("EndLocation")
    @Expose
    private LocationNew endLocation;

    /**
     * ThoiGianCho is a String, not a number, so any arithmetic on it needs the caller to parse it
     * first.
     */
    @SerializedName("ThoiGianCho")
    @Expose
    private String thoiGianCho;


    @SerializedName("TongTien")
    @Expose
    private Integer tongTien;

    @SerializedName("KmRong")
    @Expose
    private Integer kmRong;

    /**
     * TongKmGps is Integer while TongKmDongHo is Double: Gson rejects a fractional value such as
     * 12.5 for an Integer field, so only the Double field accepts decimals.
     */
    @SerializedName("TongKmGps")
    @Expose
    private Integer tongKmGps;

    @SerializedName("TongKmDongHo")
    @Expose
    private Double tongKmDongHo;

    /**
     * The Boolean flags have three states, true, false or null when the key is absent, so using
     * one directly in a condition throws NullPointerException on null.
     */
    @SerializedName("CuocKhongKm")
    @Expose
    private Boolean cuocKhongKm;

    @SerializedName("CuocHopDongId")
    @Expose
    private Integer cuocHopDongId;

    @SerializedName("CuocVangLai")
    @Expose
    private Boolean cuocVangLai;


    @SerializedName("Serial")
    @Expose
    private String serial;

    @SerializedName("Bs")
    @Expose
    private String bs;

    @SerializedName("SoHieu")
    @Expose
    private String soHieu;

    @SerializedName("TaiXeId")
    @Expose
    private Integer taiXeId;

    /**
     * The key is spelled DriverLisenceNo and must stay identical to the key in the JSON for this
     * value to be read.
     */
    @SerializedName("DriverLisenceNo")
    @Expose
    private String driverLisenceNo;


    @SerializedName("TenTaiXe")
    @Expose
    private String tenTaiXe;

    @SerializedName("DtTaiXe")
    @Expose
    private String dtTaiXe;

    @SerializedName("GroupId")
    @Expose
    private Integer groupId;

    @SerializedName("TenDoi")
    @Expose
    private String tenDoi;

    @SerializedName("TyLeKm")
    @Expose
    private Integer tyLeKm;

    /**
     * IsCuocHopDong and CuocHopDongId are stored independently, and nothing in this class keeps
     * them consistent with each other.
     */
    @SerializedName("IsCuocHopDong")
    @Expose
    private Boolean isCuocHopDong;

    @SerializedName("SessionTaxiId")
    @Expose
    private Integer sessionTaxiId;

    @SerializedName("VungBatDau")
    @Expose
    private String vungBatDau;


    @SerializedName("VungKetThuc")
    @Expose
    private String vungKetThuc;

    @SerializedName("DiemBatDau")
    @Expose
    private String diemBatDau;


    @SerializedName("DiemKetThuc")
    @Expose
    private String diemKetThuc;


    /**
     * TienThucThu is kept apart from TongTien; this class never derives one from the other.
     */
    @SerializedName("TienThucThu")
    @Expose
    private Integer tienThucThu;

    /**
     * Accessors only read or replace their field, with no validation or copying, so every setter
     * accepts null and any value range.
     */
    public String getDriverLisenceNo() {
        return driverLisenceNo;
    }

    public void setDriverLisenceNo(String driverLisenceNo) {
        this.driverLisenceNo = driverLisenceNo;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public LocationNew getBeginLocation() {
        return beginLocation;
    }

    public void setBeginLocation(LocationNew beginLocation) {
        this.beginLocation = beginLocation;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public LocationNew getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(LocationNew endLocation) {
        this.endLocation = endLocation;
    }

    public String getThoiGianCho() {
        return thoiGianCho;
    }

    public void setThoiGianCho(String thoiGianCho) {
        this.thoiGianCho = thoiGianCho;
    }

    public Integer getTongTien() {
        return tongTien;
    }

    public void setTongTien(Integer tongTien) {
        this.tongTien = tongTien;
    }

    public Integer getKmRong() {
        return kmRong;
    }

    public void setKmRong(Integer kmRong) {
        this.kmRong = kmRong;
    }

    public Integer getTongKmGps() {
        return tongKmGps;
    }

    public void setTongKmGps(Integer tongKmGps) {
        this.tongKmGps = tongKmGps;
    }

    public Double getTongKmDongHo() {
        return tongKmDongHo;
    }

    public void setTongKmDongHo(Double tongKmDongHo) {
        this.tongKmDongHo = tongKmDongHo;
    }

    public Boolean getCuocKhongKm() {
        return cuocKhongKm;
    }

    public void setCuocKhongKm(Boolean cuocKhongKm) {
        this.cuocKhongKm = cuocKhongKm;
    }

    public Integer getCuocHopDongId() {
        return cuocHopDongId;
    }

    public void setCuocHopDongId(Integer cuocHopDongId) {
        this.cuocHopDongId = cuocHopDongId;
    }

    public Boolean getCuocVangLai() {
        return cuocVangLai;
    }

    public void setCuocVangLai(Boolean cuocVangLai) {
        this.cuocVangLai = cuocVangLai;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getSoHieu() {
        return soHieu;
    }

    public void setSoHieu(String soHieu) {
        this.soHieu = soHieu;
    }

    public Integer getTaiXeId() {
        return taiXeId;
    }

    public void setTaiXeId(Integer taiXeId) {
        this.taiXeId = taiXeId;
    }

    public String getTenTaiXe() {
        return tenTaiXe;
    }

    public void setTenTaiXe(String tenTaiXe) {
        this.tenTaiXe = tenTaiXe;
    }

    public String getDtTaiXe() {
        return dtTaiXe;
    }

    public void setDtTaiXe(String dtTaiXe) {
        this.dtTaiXe = dtTaiXe;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getTenDoi() {
        return tenDoi;
    }

    public void setTenDoi(String tenDoi) {
        this.tenDoi = tenDoi;
    }

    public Integer getTyLeKm() {
        return tyLeKm;
    }

    public void setTyLeKm(Integer tyLeKm) {
        this.tyLeKm = tyLeKm;
    }

    /**
     * Named getIsCuocHopDong after the field; it returns the Boolean wrapper, which is null when
     * the key was absent.
     */
    public Boolean getIsCuocHopDong() {
        return isCuocHopDong;
    }

    public void setIsCuocHopDong(Boolean isCuocHopDong) {
        this.isCuocHopDong = isCuocHopDong;
    }

    public Integer getSessionTaxiId() {
        return sessionTaxiId;
    }

    public void setSessionTaxiId(Integer sessionTaxiId) {
        this.sessionTaxiId = sessionTaxiId;
    }

    public String getVungBatDau() {
        return vungBatDau;
    }

    public void setVungBatDau(String vungBatDau) {
        this.vungBatDau = vungBatDau;
    }

    public String getVungKetThuc() {
        return vungKetThuc;
    }

    public void setVungKetThuc(String vungKetThuc) {
        this.vungKetThuc = vungKetThuc;
    }

    public String getDiemBatDau() {
        return diemBatDau;
    }

    public void setDiemBatDau(String diemBatDau) {
        this.diemBatDau = diemBatDau;
    }

    public String getDiemKetThuc() {
        return diemKetThuc;
    }

    public void setDiemKetThuc(String diemKetThuc) {
        this.diemKetThuc = diemKetThuc;
    }

    public Integer getTienThucThu() {
        return tienThucThu;
    }

    public void setTienThucThu(Integer tienThucThu) {
        this.tienThucThu = tienThucThu;
    }
}
