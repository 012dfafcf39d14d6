/*
 * Gson maps a JSON object onto these four fields using the key names in @SerializedName. @Expose
 * marks each field for a Gson instance set up to require that annotation. The numbers are boxed
 * Integer, so a key missing from the JSON leaves its field null. Callers that unbox these values
 * must check for null first.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurrentInfos {

    /**
     * The JSON key differs in case from the field name. The field can be renamed freely, but the
     * annotation value must keep matching the key in the JSON.
     */
    @SerializedName("CurrentMeterKm")
    @Expose
    private Integer currentMeterKm;
    @SerializedName("MoneySession")
    @Expose
    private Integer moneySession;
    @SerializedName("ThoiGianNhanKhach")
    @Expose
    private String thoiGianNhanKhach;
    @SerializedName("ThoiGianCho")
    @Expose
    private String thoiGianCho;

    public Integer getCurrentMeterKm() {
        return currentMeterKm;
    }

    public void setCurrentMeterKm(Integer currentMeterKm) {
        this.currentMeterKm = currentMeterKm;
    }

    public Integer getMoneySession() {
        return moneySession;
    }

    public void setMoneySession(Integer moneySession) {
        this.moneySession = moneySession;
    }

    public String getThoiGianCho() {
        return thoiGianCho;
    }

    public void setThoiGianCho(String thoiGianCho) {
        this.thoiGianCho = thoiGianCho;
    }

    public String getThoiGianNhanKhach() {
        return thoiGianNhanKhach;
    }

    public void setThoiGianNhanKhach(String thoiGianNhanKhach) {
        this.thoiGianNhanKhach = thoiGianNhanKhach;
    }
}
