/*
 * Carries the status the server reports for the driver's current trip and vehicle: identity,
 * connection flags, meter readings, the customer's details, promotion terms and the sync time.
 * Gson fills the fields by reflection after running the no-argument constructor. The setters let
 * app code overwrite state, command, position, connection and meter values after parsing.
 * getThongTinDinhVi hands the whole object to ThongTinDinhVi, and a subclass can return its own
 * block instead.
 */
package it.mahd.taxidriver.network;

import java.util.List;

import it.mahd.taxidriver.model.ThongTinDinhVi;

/**
 * Trip and vehicle status sent by the server (JSON keys = field names). model.TaxiModelNew
 * extends it, so no field here may share a name with a field declared there.
 */
public class TaxiModel {

    private String id;
    private int state;
    private int command;
    private String driverName;
    private String driverId;
    private String msg;
    private double lat;
    private double lng;
    private boolean connectBT;
    /**
     * The JSON key is isError, the field name itself; the getter isError returns it unchanged.
     */
    private boolean isError;
    /**
     * Kept as the number the server sends; isGps reads it as a boolean, so 0, 2 or any other value
     * but 1 means no fix. gsm works the same way.
     */
    private int gps;
    private int gsm;
    private boolean khoaTai;
    private boolean zone;
    /**
     * Gson builds the object through the no-argument constructor, so this -1 survives when the
     * JSON omits rank, whereas other missing int keys stay 0.
     */
    private int rank = -1;
    private int stateBT;
    private int fee;
    private int distance;
    private int timeWait;
    /**
     * Nested object, null when the JSON has no cuocNhan key.
     */
    private DieuXeModel cuocNhan;
    /**
     * The underscores are part of the JSON keys; these six fields hold the customer's address,
     * phone, name, note and pick-up coordinates.
     */
    private String info_address;
    private String info_phone;
    private String info_name;
    private String info_note;
    private double info_lat;
    private double info_long;
    private String type;
    private boolean isSellOff;
    private double moneySellOff;
    private boolean perCent;
    private String sellOffCode;
    /**
     * Promotion bands as ConditionModel entries; null when the JSON omits the key.
     */
    private List<ConditionModel> conditionSeal;
    private boolean sealNew;
    /**
     * Kept as text and not parsed here, so a value in any other format passes through unchanged.
     */
    private String timeUpdate;

    public TaxiModel() {
    }

    public String getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getMsg() {
        return msg;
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

    public boolean isConnectBT() {
        return connectBT;
    }

    public void setConnectBT(boolean connectBT) {
        this.connectBT = connectBT;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * GPS fix flag, 1 = ok.
     */
    public boolean isGps() {
        return gps == 1;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    /**
     * Mobile network flag, 1 = ok.
     */
    public boolean isGsm() {
        return gsm == 1;
    }

    public void setGsm(int gsm) {
        this.gsm = gsm;
    }

    public boolean isKhoaTai() {
        return khoaTai;
    }

    public boolean isZone() {
        return zone;
    }

    /**
     * Place in the rank queue; -1 = not shown.
     */
    public int getRank() {
        return rank;
    }

    /**
     * 2 = a parallel meter is sending fee, distance and waiting time.
     */
    public int getStateBT() {
        return stateBT;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    /**
     * Metres.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Seconds.
     */
    public int getTimeWait() {
        return timeWait;
    }

    public DieuXeModel getCuocNhan() {
        return cuocNhan;
    }

    public String getInfo_address() {
        return info_address;
    }

    public String getInfo_phone() {
        return info_phone;
    }

    public String getInfo_name() {
        return info_name;
    }

    public String getInfo_note() {
        return info_note;
    }

    public double getInfo_lat() {
        return info_lat;
    }

    public double getInfo_long() {
        return info_long;
    }

    public String getType() {
        return type;
    }

    public boolean getIsSellOff() {
        return isSellOff;
    }

    public double getMoneySellOff() {
        return moneySellOff;
    }

    public boolean isPerCent() {
        return perCent;
    }

    public String getSellOffCode() {
        return sellOffCode;
    }

    public List<ConditionModel> getConditionSeal() {
        return conditionSeal;
    }

    public boolean isSealNew() {
        return sealNew;
    }

    /**
     * Text "dd/MM/yyyy HH:mm:ss".
     */
    public String getTimeUpdate() {
        return timeUpdate;
    }

    public void setTimeUpdate(String timeUpdate) {
        this.timeUpdate = timeUpdate;
    }

    /**
     * Built from this model's own position and meter values; TaxiModelNew overrides it with the
     * block it carries.
     */
    public ThongTinDinhVi getThongTinDinhVi() {
        // Each call builds a new ThongTinDinhVi and passes it this object.
        return new ThongTinDinhVi(this);
    }
}
