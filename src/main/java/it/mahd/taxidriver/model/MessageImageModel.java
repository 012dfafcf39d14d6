package it.mahd.taxidriver.model;

/**
 * A notice from the server: type 0 = show it, time identifies it, content is HTML, textSize
 * (when above 0) sets the text size.
 */
public class MessageImageModel {

    private int type;
    private String time;
    private String content;
    private float textSize;

    public MessageImageModel() {
    }

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public float getTextSize() {
        return textSize;
    }
}
