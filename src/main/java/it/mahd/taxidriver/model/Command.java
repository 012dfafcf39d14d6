package it.mahd.taxidriver.model;

/**
 * A taximeter command on the event bus: type 0 = request, 1 = sending failed, 2 = sent.
 */
public class Command {

    private String cmd;
    private int type;

    public Command() {
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
