/*
 * Gson target for a JSON object of nine meter totals; each field is bound to its key by
 * @SerializedName and marked @Expose. Every field is boxed, so any key missing from the JSON
 * leaves that field null. No field has a default, and no getter converts or checks its value. The
 * getters and setters are in a different order from the fields, which changes nothing because Gson
 * maps by field.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MeterInfos {

    /**
     * The keys vary in language and casing, and each must match the JSON key exactly, whatever the
     * field is named.
     */
    @SerializedName("TotalKmUse")
    @Expose
    private Integer totalKmUse;
    @SerializedName("TotalMoney")
    @Expose
    private Integer totalMoney;
    @SerializedName("TotalSession")
    @Expose
    private Integer totalSession;
    @SerializedName("TongThoiGian")
    @Expose
    private Integer tongThoiGian;
    @SerializedName("TotalSession0Km")
    @Expose
    private Integer totalSession0Km;
    /**
     * The only Boolean here; unboxing it directly throws when the key was missing and the field is
     * null.
     */
    @SerializedName("HongNgoai")
    @Expose
    private Boolean hongNgoai;
    @SerializedName("TongKMGps")
    @Expose
    private Integer tongKMGps;
    @SerializedName("TongKMDongHo")
    @Expose
    private Integer tongKMDongHo;
    @SerializedName("TongKMCoKhachGps")
    @Expose
    private Integer tongKMCoKhachGps;

    public Boolean getHongNgoai() {
        return hongNgoai;
    }

    public void setHongNgoai(Boolean hongNgoai) {
        this.hongNgoai = hongNgoai;
    }

    public Integer getTongKMCoKhachGps() {
        return tongKMCoKhachGps;
    }

    public void setTongKMCoKhachGps(Integer tongKMCoKhachGps) {
        this.tongKMCoKhachGps = tongKMCoKhachGps;
    }

    public Integer getTongKMDongHo() {
        return tongKMDongHo;
    }

    public void setTongKMDongHo(Integer tongKMDongHo) {
        this.tongKMDongHo = tongKMDongHo;
    }

    public Integer getTongKMGps() {
        return tongKMGps;
    }

    public void setTongKMGps(Integer tongKMGps) {
        this.tongKMGps = tongKMGps;
    }

    public Integer getTongThoiGian() {
        return tongThoiGian;
    }

    public void setTongThoiGian(Integer tongThoiGian) {
        this.tongThoiGian = tongThoiGian;
    }

    public Integer getTotalKmUse() {
        return totalKmUse;
    }

    public void setTotalKmUse(Integer totalKmUse) {
        this.totalKmUse = totalKmUse;
    }

    public Integer getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(Integer totalMoney) {
        this.totalMoney = totalMoney;
    }

    public Integer getTotalSession() {
        return totalSession;
    }

    public void setTotalSession(Integer totalSession) {
        this.totalSession = totalSession;
    }

    public Integer getTotalSession0Km() {
        return totalSession0Km;
    }

    public void setTotalSession0Km(Integer totalSession0Km) {
        this.totalSession0Km = totalSession0Km;
    }

}
