package it.mahd.taxidriver.util;

/**
 * A driving distance (metres) and time (minutes). type: 0 = directions without key,
 * 1 = directions with key, 2 = straight-line estimate.
 */
public class DistanceModel {

    private int distance;
    private int timeWait;
    private int type;

    public DistanceModel() {
    }

    public void buildData(int distance, int timeWait) {
        this.distance = distance;
        this.timeWait = timeWait;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTimeWait() {
        return timeWait;
    }

    public void setTimeWait(int timeWait) {
        this.timeWait = timeWait;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
