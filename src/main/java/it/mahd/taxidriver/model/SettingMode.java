/*
 * Holds vehicle, account, Bluetooth and Wi-Fi settings as one object stored whole as JSON. The
 * fields are plain values with no checks. Several have only a getter, so their values come from
 * the stored JSON rather than from code in this class. Others have only a setter and are never
 * read back here.
 */
package it.mahd.taxidriver.model;

/**
 * Vehicle and driver settings, stored as JSON in the "Setting" preference.
 */
public class SettingMode {

    private String driverName;
    private String macongty;
    /**
     * model and socho give the vehicle kind; BangGiaTuyen carries the matching model and soGhe
     * pair.
     */
    private String model;
    private int socho;
    /**
     * sotai and sotaiKdv are separate values, as are user and userKdv and password and
     * passwordKdv. Of the six, only sotai has a setter.
     */
    private String sotai;
    private String sotaiKdv;
    private String bs;
    private String icon;
    private String user;
    private String userKdv;
    private String password;
    private String passwordKdv;
    /**
     * The Bluetooth name and address are set separately, and only the name can be read back
     * through this class.
     */
    private String bluetoothName;
    private String bluetoothAddress;
    private String nameWifi;
    private String passWifi;
    /**
     * A new object has every flag false, so a setting that was never set reads as off.
     */
    private boolean checkBluetooth;
    private boolean useBluetooth;
    private boolean userSettingBT;
    private boolean hardScreenBrightess;
    private boolean songSong;
    private boolean userSetSoTai;

    /**
     * Leaves the strings null, socho at 0 and every boolean false.
     */
    public SettingMode() {
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setMacongty(String macongty) {
        this.macongty = macongty;
    }

    public String getModel() {
        return model;
    }

    public int getSocho() {
        return socho;
    }

    public String getSotai() {
        return sotai;
    }

    /**
     * This is the only setter for the vehicle number. The userSetSoTai flag is separate and is not
     * changed by it.
     */
    public void setSotai(String sotai) {
        this.sotai = sotai;
    }

    public String getSotaiKdv() {
        return sotaiKdv;
    }

    /**
     * Plate number.
     */
    public String getBs() {
        return bs;
    }

    /**
     * Vehicle icon kind, e.g. "TAXI" or "BIKE".
     */
    public String getIcon() {
        return icon;
    }

    public String getUser() {
        return user;
    }

    public String getUserKdv() {
        return userKdv;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordKdv() {
        return passwordKdv;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setNameWifi(String nameWifi) {
        this.nameWifi = nameWifi;
    }

    public void setPassWifi(String passWifi) {
        this.passWifi = passWifi;
    }

    public void setCheckBluetooth(boolean checkBluetooth) {
        this.checkBluetooth = checkBluetooth;
    }

    public boolean isUseBluetooth() {
        return useBluetooth;
    }

    public void setUseBluetooth(boolean useBluetooth) {
        this.useBluetooth = useBluetooth;
    }

    public void setUserSettingBT(boolean userSettingBT) {
        this.userSettingBT = userSettingBT;
    }

    public boolean isHardScreenBrightess() {
        return hardScreenBrightess;
    }

    public void setHardScreenBrightess(boolean hardScreenBrightess) {
        this.hardScreenBrightess = hardScreenBrightess;
    }

    public void setSongSong(boolean songSong) {
        this.songSong = songSong;
    }

    public void setUserSetSoTai(boolean userSetSoTai) {
        this.userSetSoTai = userSetSoTai;
    }
}
