package it.mahd.taxidriver.event;

/**
 * Posted by the Book screen to the background service: a command for the server, or whether the
 * screen is running. Either may be left null.
 */
public class ServiceEvent {
    private Integer command;
    private Boolean running;

    public Integer getCommand() {
        return command;
    }

    public void setCommand(Integer command) {
        this.command = command;
    }

    public Boolean getRunning() {
        return running;
    }

    public void setRunning(Boolean running) {
        this.running = running;
    }
}
