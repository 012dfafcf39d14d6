/*
 * Holds the driver's display, sound and notification preferences as one object stored whole as
 * JSON. Each field has a plain getter and setter pair with no range checks, so any value written
 * is kept as given. A new object has every int at 0 and every flag false, which makes those the
 * defaults.
 */
package it.mahd.taxidriver.model;

/**
 * The driver's own preferences, stored as JSON in the "setting_user" preference.
 */
public class SettingUserModel {

    /**
     * This is an index into a spinner, not a length of time; 0 selects the first entry.
     */
    private int typeTimeInterval;
    private int cachNhanDiem;
    /**
     * The three size fields are stored separately, each 0 until set, and no range is enforced on
     * them.
     */
    private int sizeDonKhach;
    private int sizeDiemDen;
    private int sizeNameCustomer;
    /**
     * showNoti and soundNoti are independent flags; nothing here links the sound to showing the
     * notice.
     */
    private boolean showNoti;
    private boolean soundNoti;
    private boolean oneTouch;
    private boolean offSoundPress;
    private boolean onlyportrait;
    private boolean singleAddress;
    private boolean soundLostConnect;
    private boolean notSoundKetthuc;
    private boolean vibrator;

    public SettingUserModel() {
    }

    /**
     * Index 0..5 of the interval spinner.
     */
    public int getTypeTimeInterval() {
        return typeTimeInterval;
    }

    /**
     * Takes any int. A value outside 0..5 is stored as it is and then matches no spinner entry.
     */
    public void setTypeTimeInterval(int typeTimeInterval) {
        this.typeTimeInterval = typeTimeInterval;
    }

    /**
     * Index in the cach_nhan_diem array.
     */
    public int getCachNhanDiem() {
        return cachNhanDiem;
    }

    /**
     * Takes any int; a value outside the array's bounds is stored as it is.
     */
    public void setCachNhanDiem(int cachNhanDiem) {
        this.cachNhanDiem = cachNhanDiem;
    }

    public int getSizeDonKhach() {
        return sizeDonKhach;
    }

    public void setSizeDonKhach(int sizeDonKhach) {
        this.sizeDonKhach = sizeDonKhach;
    }

    public int getSizeDiemDen() {
        return sizeDiemDen;
    }

    public void setSizeDiemDen(int sizeDiemDen) {
        this.sizeDiemDen = sizeDiemDen;
    }

    public int getSizeNameCustomer() {
        return sizeNameCustomer;
    }

    public void setSizeNameCustomer(int sizeNameCustomer) {
        this.sizeNameCustomer = sizeNameCustomer;
    }

    public boolean isShowNoti() {
        return showNoti;
    }

    public void setShowNoti(boolean showNoti) {
        this.showNoti = showNoti;
    }

    public boolean isSoundNoti() {
        return soundNoti;
    }

    public void setSoundNoti(boolean soundNoti) {
        this.soundNoti = soundNoti;
    }

    public boolean isOneTouch() {
        return oneTouch;
    }

    public void setOneTouch(boolean oneTouch) {
        this.oneTouch = oneTouch;
    }

    public boolean isOffSoundPress() {
        return offSoundPress;
    }

    public void setOffSoundPress(boolean offSoundPress) {
        this.offSoundPress = offSoundPress;
    }

    public boolean isOnlyportrait() {
        return onlyportrait;
    }

    public void setOnlyportrait(boolean onlyportrait) {
        this.onlyportrait = onlyportrait;
    }

    public boolean isSingleAddress() {
        return singleAddress;
    }

    public void setSingleAddress(boolean singleAddress) {
        this.singleAddress = singleAddress;
    }

    public boolean isSoundLostConnect() {
        return soundLostConnect;
    }

    public void setSoundLostConnect(boolean soundLostConnect) {
        this.soundLostConnect = soundLostConnect;
    }

    public boolean isNotSoundKetthuc() {
        return notSoundKetthuc;
    }

    public void setNotSoundKetthuc(boolean notSoundKetthuc) {
        this.notSoundKetthuc = notSoundKetthuc;
    }

    public boolean isVibrator() {
        return vibrator;
    }

    public void setVibrator(boolean vibrator) {
        this.vibrator = vibrator;
    }
}
