package it.mahd.taxidriver.model;

import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.UtilView;

/**
 * One reading of the taximeter. distance is in metres, timeWait is display text, isDataFrom
 * tells where the reading came from (shown as the Bluetooth or the cloud icon).
 */
public class ThongTinDongHo {

    private double money;
    private double distance;
    private String timeWait;
    private boolean isStop;
    private boolean isDataFrom;
    private String idCuoc;
    private String startTime;
    private Location startLocation;

    public ThongTinDongHo() {
    }

    /**
     * Copies the parallel meter's fee, distance and waiting time (seconds, turned into text).
     */
    public ThongTinDongHo(TaxiModel taxiModel) {
        this.money = taxiModel.getFee();
        this.distance = taxiModel.getDistance();
        this.timeWait = UtilView.formatTimeFromSecond(taxiModel.getTimeWait());
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTimeWait() {
        return timeWait;
    }

    public void setTimeWait(String timeWait) {
        this.timeWait = timeWait;
    }

    /**
     * True while the waiting-time charge is stopped.
     */
    public boolean isStop() {
        return isStop;
    }

    public boolean isDatafFrom() {
        return isDataFrom;
    }

    public void setDataFrom(boolean dataFrom) {
        isDataFrom = dataFrom;
    }

    public String getIdCuoc() {
        return idCuoc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }
}
