/*
 * Carries identifier, company, position and status values mapped by Gson from PascalCase JSON keys
 * such as BienSo and GpsOK. It has no logic and no declared constructor, so Gson creates it
 * through the implicit no-argument constructor. Every field absent from the JSON stays null. Every
 * field is a boxed type, so callers must null-check before unboxing a value in arithmetic or in a
 * condition.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonInfos {
    /**
     * The SerializedName values differ from the field names, so editing one here changes which
     * JSON key is read and written.
     */
    @SerializedName("BienSo")
    @Expose
    private String bienSo;
    @SerializedName("SoHieu")
    @Expose
    private String soHieu;
    @SerializedName("CompanyId")
    @Expose
    private Integer companyId;
    @SerializedName("CompanyName")
    @Expose
    private String companyName;
    @SerializedName("DeviceGroup")
    @Expose
    private String deviceGroup;
    /**
     * Lat and Lng are separate Doubles that may be null independently, so a usable position needs
     * both checked.
     */
    @SerializedName("Lat")
    @Expose
    private Double lat;
    @SerializedName("Lng")
    @Expose
    private Double lng;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("ClientSend")
    @Expose
    private String clientSend;
    /**
     * Speed is an Integer, unlike the Double coordinates, so Gson expects a whole number for this
     * key.
     */
    @SerializedName("Speed")
    @Expose
    private Integer speed;
    /**
     * The four flags are Boolean, so null means the key was absent, which differs from false;
     * writing if (getGpsOK()) throws NullPointerException in that case.
     */
    @SerializedName("GpsOK")
    @Expose
    private Boolean gpsOK;
    @SerializedName("GsmOK")
    @Expose
    private Boolean gsmOK;
    @SerializedName("TaxiStatus")
    @Expose
    private Boolean taxiStatus;
    @SerializedName("MeterStatus")
    @Expose
    private Boolean meterStatus;

    public String getBienSo() {
        return bienSo;
    }

    public void setBienSo(String bienSo) {
        this.bienSo = bienSo;
    }

    public String getSoHieu() {
        return soHieu;
    }

    public void setSoHieu(String soHieu) {
        this.soHieu = soHieu;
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

    public String getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(String deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getClientSend() {
        return clientSend;
    }

    public void setClientSend(String clientSend) {
        this.clientSend = clientSend;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Boolean getGpsOK() {
        return gpsOK;
    }

    public void setGpsOK(Boolean gpsOK) {
        this.gpsOK = gpsOK;
    }

    public Boolean getGsmOK() {
        return gsmOK;
    }

    public void setGsmOK(Boolean gsmOK) {
        this.gsmOK = gsmOK;
    }

    public Boolean getTaxiStatus() {
        return taxiStatus;
    }

    public void setTaxiStatus(Boolean taxiStatus) {
        this.taxiStatus = taxiStatus;
    }

    public Boolean getMeterStatus() {
        return meterStatus;
    }

    public void setMeterStatus(Boolean meterStatus) {
        this.meterStatus = meterStatus;
    }
}
