/*
 * Holds a positioning snapshot, with coordinates, speeds, angle, signal flags, meter link and lock
 * state and a nested ThongTinDongHo, behind plain accessors. The no-argument constructor fills
 * default values. The TaxiModel constructor copies position and signal flags from a TaxiModel and
 * builds the nested ThongTinDongHo from the same model.
 */
package it.mahd.taxidriver.model;

import it.mahd.taxidriver.network.TaxiModel;

public class ThongTinDinhVi {
    private String currentTime;
    private String sn;
    private String id;
    private int angle;
    private String bienSo;
    private String gplx;
    private double lat, lng;
    private double speed;
    private double speed_gps;
    private ThongTinDongHo thongTinDongHo;
    private boolean isGps;
    private boolean isGsm;
    /**
     * isIR is a Boolean wrapper, so it stays null until setIR is called, and getIR can return
     * null.
     */
    private Boolean isIR;
    /**
     * Field initializers run before either constructor body, so lostConnectMeter starts as NONE
     * and isLockMeter as false in both constructors.
     */
    private String lostConnectMeter = NONE;
    private String driverName;
    private TichLuyDongHo tichLuyDongHo;
    private boolean isWrongTime;
    private boolean isLockMeter = false;

    /**
     * NONE and MAT_DONG_HO are the values TaxiModelNew writes into lostConnectMeter; the setter
     * accepts any string, so compare them with equals.
     */
    public static final String NONE = "None";
    public static final String MAT_DONG_HO = "MatDongHo";
    /**
     * Used as the initial currentTime in both constructors.
     */
    public static final String DEFAULT_TIME_BLUETOOTH = "415714200115";

    /**
     * isGps starts true but isGsm false, and bienSo, driverName and thongTinDongHo stay null, so
     * callers must check the meter object before reading it.
     */
    public ThongTinDinhVi() {
        currentTime = DEFAULT_TIME_BLUETOOTH;
        sn = "";
        id = "0";
        gplx = "";
        lat = 0;
        lng = 0;
        isGps = true;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public double getSpeed_gps() {
        return speed_gps;
    }

    public void setSpeed_gps(double speed_gps) {
        this.speed_gps = speed_gps;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isGps() {
        return isGps;
    }

    public void setGps(boolean gps) {
        isGps = gps;
    }

    public boolean isGsm() {
        return isGsm;
    }

    public void setGsm(boolean gsm) {
        isGsm = gsm;
    }

    public ThongTinDongHo getThongTinDongHo() {
        return thongTinDongHo;
    }

    public void setThongTinDongHo(ThongTinDongHo thongTinDongHo) {
        this.thongTinDongHo = thongTinDongHo;
    }

    public String getBienSo() {
        return bienSo;
    }

    public void setBienSo(String bienSo) {
        this.bienSo = bienSo;
    }


    /**
     * Copies lat, lng and both signal flags from the TaxiModel, which must not be null, and builds
     * the meter object from it. Unlike the no-argument constructor, it leaves string fields other
     * than currentTime and gplx null rather than filled.
     */
    public ThongTinDinhVi(TaxiModel taxiModel) {
        this.thongTinDongHo = new ThongTinDongHo(taxiModel);
        this.lat = taxiModel.getLat();
        this.lng = taxiModel.getLng();
        this.isGps = taxiModel.isGps();
        this.isGsm = taxiModel.isGsm();
        this.currentTime = DEFAULT_TIME_BLUETOOTH;
        setGplx("");
    }

    public String getGplx() {
        return gplx;
    }

    public void setGplx(String gplx) {
        this.gplx = gplx;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public Boolean getIR() {
        return isIR;
    }

    public void setIR(Boolean IR) {
        isIR = IR;
    }

    public String getLostConnectMeter() {
        return lostConnectMeter;
    }

    public void setLostConnectMeter(String lostConnectMeter) {
        this.lostConnectMeter = lostConnectMeter;
    }

    public TichLuyDongHo getTichLuyDongHo() {
        return tichLuyDongHo;
    }

    public void setTichLuyDongHo(TichLuyDongHo tichLuyDongHo) {
        this.tichLuyDongHo = tichLuyDongHo;
    }

    public boolean isWrongTime() {
        return isWrongTime;
    }

    public void setWrongTime(boolean wrongTime) {
        isWrongTime = wrongTime;
    }

    public boolean isLockMeter() {
        return isLockMeter;
    }

    public void setLockMeter(boolean lockMeter) {
        isLockMeter = lockMeter;
    }

}
