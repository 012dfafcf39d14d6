package it.mahd.taxidriver.event;

/**
 * The answer to a command: status 1 or 2 closes the Book screen's loading dialog.
 */
public class ServiceCMDEvent {
    private final int command;
    private final int status;

    public ServiceCMDEvent(int command, int status) {
        this.command = command;
        this.status = status;
    }

    public int getCommand() {
        return command;
    }

    public int getStatus() {
        return status;
    }
}
