/*
 * Holds one booking as received from the server and exposes it through getters. Only bangGiaTuyen
 * and createTime can be changed after loading. actionDial is the single behaviour: it opens the
 * dialer with the stored phone number.
 */
package it.mahd.taxidriver.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import it.mahd.taxidriver.network.ConditionModel;

/**
 * The current customer (booking) as the server sends it (JSON keys = field names).
 * createTime is stamped on the phone.
 */
public class ThongTinKhachHang {

    private int id;
    private String name;
    private String phone;
    private String note;
    private String description;
    /**
     * The pick-up point is a Location and the drop-off point is an End; they are separate types,
     * each with its own lat, lng and addr.
     */
    private Location location;
    private End end;
    private double money;
    private double distance;
    private boolean isselloff;
    private boolean ispercent;
    private double moneyselloff;
    private String selloffcode;
    private List<ConditionModel> condition;
    /**
     * idBangGiaTuyen comes from the server, while bangGiaTuyen can be replaced on the phone
     * through setBangGiaTuyen, so the two may differ after such a change.
     */
    private int idBangGiaTuyen;
    private BangGiaTuyen bangGiaTuyen;
    private String createTime;

    public ThongTinKhachHang() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getNote() {
        return note;
    }

    /**
     * Promotion text.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Pick-up point.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Drop-off point.
     */
    public End getEnd() {
        return end;
    }

    public double getMoney() {
        return money;
    }

    /**
     * Estimated distance in metres.
     */
    public double getDistance() {
        return distance;
    }

    public boolean getIsselloff() {
        return isselloff;
    }

    public boolean getIspercent() {
        return ispercent;
    }

    public double getMoneyselloff() {
        return moneyselloff;
    }

    public String getSelloffcode() {
        return selloffcode;
    }

    public List<ConditionModel> getCondition() {
        return condition;
    }

    public int getIdBangGiaTuyen() {
        return idBangGiaTuyen;
    }

    public BangGiaTuyen getBangGiaTuyen() {
        return bangGiaTuyen;
    }

    public void setBangGiaTuyen(BangGiaTuyen bangGiaTuyen) {
        this.bangGiaTuyen = bangGiaTuyen;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Opens the dialer with the customer's phone number.
     */
    public void actionDial(Activity activity) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
        // user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // The given activity launches the dialer, so it must be able to start activities at the
        // moment of the call.
        activity.startActivity(intent);
    }
}
