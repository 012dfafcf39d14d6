/*
 * Carries a connection flag and a device name as one value object; the constructor sets both
 * together, and the setters can change either one afterwards.
 */
package it.mahd.taxidriver.model;

public class ConnectBluetoothEvent {
    private boolean isConnected;
    private String nameDevice;

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getNameDevice() {
        return nameDevice;
    }

    public void setNameDevice(String nameDevice) {
        this.nameDevice = nameDevice;
    }

    public ConnectBluetoothEvent(boolean isConnected, String nameDevice) {
        this.isConnected = isConnected;
        this.nameDevice = nameDevice;
    }

}
