/*
 * Holds app settings read by Gson, with defaults set both in field initializers and in the
 * no-argument constructor. Gson uses a no-argument constructor when one exists, so keys absent
 * from the JSON keep these defaults; for example, cachTinhLaiGiaTienKhiKetThucCuoc stays "google".
 * The four-argument constructor sets only its four values. There, urlTripsInCurrentShift and
 * intervalCallT90 keep their initializers, while companyInfo, routeUrl,
 * cachTinhLaiGiaTienKhiKetThucCuoc and urlTaxiInfoByPlate stay null.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *  AppConfig : Để thêm những cấu hình cho app
 *
 *  CachTinhLaiGiaTienKhiKetThucCuoc : mặc định là google
 */
public class AppConfig {

    @SerializedName("IsNhapSDTKhiThanhToan")
    @Expose
    private boolean isNhapSDTKhiThanhToan = true;
    @SerializedName("IsHienThiNhapSDTKhiXacNhan")
    @Expose
    private boolean isHienThiNhapSDTKhiXacNhan;
    @SerializedName("MapAPI")
    @Expose
    private MapAPIConfig mapAPIConfig;
    /**
     * This is a boxed Boolean, unlike the two flags above, so the four-argument constructor can
     * store null and the getter can return it.
     */
    @SerializedName("HienThiDialogXacNhanTienTruocKhiThanhToan")
    @Expose
    private Boolean hienThiDialogXacNhanTienTruocKhiThanhToan = false;
    @SerializedName("CompanyInfo")
    @Expose
    private CompanyInfo companyInfo;
    /**
     * routeUrl has no default in either constructor, so it is null until it is set or present in
     * the JSON.
     */
    @SerializedName("RouteUrl")
    @Expose
    private String routeUrl;
    @SerializedName("CachTinhLaiGiaTienKhiKetThucCuoc")
    @Expose
    private String cachTinhLaiGiaTienKhiKetThucCuoc;
    @SerializedName("urlTaxiInfoByPlate")
    @Expose
    private String urlTaxiInfoByPlate;
    @SerializedName("urlTripsInCurrentShift")
    @Expose
    private String urlTripsInCurrentShift = "https://api.example/Taxi/TripsInCurrentShift";
    /**
     * The default of 10 comes only from the initializer; no constructor changes it, only the JSON
     * or the setter.
     */
    @SerializedName("intervalCallT90")
    @Expose
    private int intervalCallT90 = 10;

    public boolean getNhapSDTKhiThanhToan() {
        return isNhapSDTKhiThanhToan;
    }

    /**
     * The Boolean argument unboxes into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setNhapSDTKhiThanhToan(Boolean nhapSDT) {
        isNhapSDTKhiThanhToan = nhapSDT;
    }

    /**
     * Re-assigns the flag defaults and creates the nested objects and strings, so a config built
     * here starts with non-null mapAPIConfig, companyInfo, cachTinhLaiGiaTienKhiKetThucCuoc and
     * urlTaxiInfoByPlate.
     */
    public AppConfig() {
        mapAPIConfig = new MapAPIConfig();
        isNhapSDTKhiThanhToan = true;
        isHienThiNhapSDTKhiXacNhan = true;
        hienThiDialogXacNhanTienTruocKhiThanhToan = false;
        companyInfo = new CompanyInfo();
        cachTinhLaiGiaTienKhiKetThucCuoc = "google";
        urlTaxiInfoByPlate = "https://api.example/Taxi/TaxiInfoByPlate";
    }

    public AppConfig(MapAPIConfig mapAPIConfig, boolean isNhapSDTKhiThanhToan, boolean isHienThiNhapSDTKhiXacNhan, Boolean hienThiDialogXacNhanTienTruocKhiThanhToan) {
        this.mapAPIConfig = mapAPIConfig;
        this.isNhapSDTKhiThanhToan = isNhapSDTKhiThanhToan;
        this.isHienThiNhapSDTKhiXacNhan = isHienThiNhapSDTKhiXacNhan;
        this.hienThiDialogXacNhanTienTruocKhiThanhToan = hienThiDialogXacNhanTienTruocKhiThanhToan;
    }

    /**
     * Boxes a primitive field, so it never returns null, unlike
     * getHienThiDialogXacNhanTienTruocKhiThanhToan.
     */
    public Boolean getHienThiNhapSDTKhiXacNhan() {
        return isHienThiNhapSDTKhiXacNhan;
    }

    public void setHienThiNhapSDTKhiXacNhan(boolean hienThiNhapSDTKhiXacNhan) {
        isHienThiNhapSDTKhiXacNhan = hienThiNhapSDTKhiXacNhan;
    }

    public MapAPIConfig getMapAPIConfig() {
        return mapAPIConfig;
    }

    public void setMapAPIConfig(MapAPIConfig mapAPIConfig) {
        this.mapAPIConfig = mapAPIConfig;
    }

    public Boolean getHienThiDialogXacNhanTienTruocKhiThanhToan() {
        return hienThiDialogXacNhanTienTruocKhiThanhToan;
    }

    /**
     * Takes a primitive, so after this call the field cannot hold null.
     */
    public void setHienThiDialogXacNhanTienTruocKhiThanhToan(boolean hienThiDialogXacNhanTienTruocKhiThanhToan) {
        this.hienThiDialogXacNhanTienTruocKhiThanhToan = hienThiDialogXacNhanTienTruocKhiThanhToan;
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public String getCachTinhLaiGiaTienKhiKetThucCuoc() {
        return cachTinhLaiGiaTienKhiKetThucCuoc;
    }

    public void setCachTinhLaiGiaTienKhiKetThucCuoc(String cachTinhLaiGiaTienKhiKetThucCuoc) {
        this.cachTinhLaiGiaTienKhiKetThucCuoc = cachTinhLaiGiaTienKhiKetThucCuoc;
    }

    public String getUrlTaxiInfoByPlate() {
        return urlTaxiInfoByPlate;
    }

    public void setUrlTaxiInfoByPlate(String urlTaxiInfoByPlate) {
        this.urlTaxiInfoByPlate = urlTaxiInfoByPlate;
    }

    public String getUrlTripsInCurrentShift() {
        return urlTripsInCurrentShift;
    }

    public void setUrlTripsInCurrentShift(String urlTripsInCurrentShift) {
        this.urlTripsInCurrentShift = urlTripsInCurrentShift;
    }

    public int getIntervalCallT90() {
        return intervalCallT90;
    }

    public void setIntervalCallT90(int intervalCallT90) {
        this.intervalCallT90 = intervalCallT90;
    }
}
