package it.mahd.taxidriver.event;

/**
 * A command received over the Bluetooth link, posted on the EventBus. The last command is also kept
 * by DDApplication.setBluetoothCommand.
 */
public class BluetoothEvent {
    public enum BluetoothCommand {
        CONNECTED,
        DISCONNECTED,
        PRINTED
    }

    private BluetoothCommand command;

    public BluetoothEvent(BluetoothCommand command) {
        this.command = command;
    }

    public BluetoothCommand getCommand() {
        return command;
    }
}
