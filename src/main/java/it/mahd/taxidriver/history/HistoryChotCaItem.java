/*
 * Builds a per-shift summary from ChotCaItem snapshots, with fields mapped to JSON keys through
 * Gson annotations. The two-argument constructor subtracts a start snapshot from an end snapshot
 * and rescales the distances and money. The one-argument constructor copies a single snapshot
 * unscaled and measures time from it to the current time. Times pass through Util.parseTime1
 * before they are stored or handed to Util.timeTrip.
 */
package it.mahd.taxidriver.history;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.mahd.taxidriver.model.ChotCaItem;
import it.mahd.taxidriver.util.Util;

/**
 * Lịch sử chốt ca của xe: số cước, km, tiền và thời gian trong ca
 */
public class HistoryChotCaItem {
    @SerializedName("km")
    @Expose
    private Double km;
    @SerializedName("money")
    @Expose
    private Double money;
    @SerializedName("kmSudung")
    @Expose
    private Double kmSudung;
    @SerializedName("soCuoc")
    @Expose
    private Double soCuoc;
    @SerializedName("timeTrongCuoc")
    @Expose
    private String timeTrongCuoc;
    @SerializedName("timeVaoCa")
    @Expose
    private String timeVaoCa;
    /**
     * The JSON key beginTime is read into and written from timeChotCa, so renaming either side
     * breaks the mapping.
     */
    @SerializedName("beginTime")
    @Expose
    private String timeChotCa;

    public Double getKmSudung() {
        return kmSudung;
    }

    public void setKmSudung(Double kmSudung) {
        this.kmSudung = kmSudung;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Double getKm() {
        return km;
    }

    public void setKm(Double km) {
        this.km = km;
    }

    public String getTimeChotCa() {
        return timeChotCa;
    }

    public String getTimeVaoCa() {
        return timeVaoCa;
    }

    public void setTimeVaoCa(String timeVaoCa) {
        this.timeVaoCa = timeVaoCa;
    }

    public void setTimeChotCa(String timeChotCa) {
        this.timeChotCa = timeChotCa;
    }

    public Double getSoCuoc() {
        return soCuoc;
    }

    public void setSoCuoc(Double soCuoc) {
        this.soCuoc = soCuoc;
    }

    public String getTimeTrongCuoc() {
        return timeTrongCuoc;
    }

    public void setTimeTrongCuoc(String timeTrongCuoc) {
        this.timeTrongCuoc = timeTrongCuoc;
    }

    public HistoryChotCaItem(ChotCaItem start, ChotCaItem end) {
        // giờ chốt ca là thời điểm của bản ghi kết thúc
        this.timeChotCa = Util.parseTime1(end.getTime()) ;
        // The getters return boxed Doubles, so a null in either snapshot throws
        // NullPointerException on unboxing. Distances are divided by 10 and money is multiplied by
        // 100, e.g. km 1200 to 1575 gives 37.5 and tien 150 to 420 gives 27000.0.
        this.km = (end.getKm() - start.getKm()) / 10.0;
        this.kmSudung = (end.getKmSd() - start.getKmSd()) / 10.0;
        this.money = (end.getTien() - start.getTien()) * 100.0;
        this.soCuoc = end.getCuoc() - start.getCuoc();
        Log.d("ChotcaItem", "bat dau: " + Util.parseTime1(end.getTime()) + ", ket thuc: " + Util.getCurentTimeÌnfo());
        this.timeTrongCuoc = Util.timeTrip(Util.parseTime1(start.getTime()), Util.parseTime1(end.getTime()));
        this.timeVaoCa = Util.parseTime1(start.getTime());
    }

    public HistoryChotCaItem(ChotCaItem end) {
        // giờ chốt ca là thời điểm của bản ghi
        this.timeChotCa = Util.parseTime1(end.getTime()) ;
        // Values are copied as they are, without the /10 and *100 scaling of the two-snapshot
        // constructor, and timeVaoCa stays null.
        this.km = end.getKm();
        this.kmSudung = end.getKmSd();
        this.money = end.getTien();
        this.soCuoc = end.getCuoc();
        // The duration runs from the snapshot time to the moment of construction, so the same
        // snapshot yields a longer value when built later.
        this.timeTrongCuoc = Util.timeTrip(Util.parseTime1(end.getTime()),Util.parseTime1(Util.getCurentTimeÌnfo()));
    }
}
