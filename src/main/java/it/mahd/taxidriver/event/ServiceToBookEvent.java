package it.mahd.taxidriver.event;

/**
 * A dispatch result from the service to the Book screen; the command is one of Book's result codes.
 */
public class ServiceToBookEvent {
    private final int command;

    public ServiceToBookEvent(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
