/*
 * Plain holder for one trip, filled through setters only; until they are set, time and phone are
 * null and distance and money are 0.
 */
package it.mahd.taxidriver.history;

/**
 * One trip of a day's history.
 */
public class DayHistoryModel {

    private String time;
    private String phone;
    private int distance;
    private int money;

    public DayHistoryModel() {
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setMoney(int money) {
        this.money = money;
    }
}
