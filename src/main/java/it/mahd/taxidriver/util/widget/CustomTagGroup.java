package it.mahd.taxidriver.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import it.mahd.taxidriver.util.widget.androidtagview.TagContainerLayout;

import java.util.List;

/**
 * Read-only row of tags, set as a whole from a list of labels.
 */
public class CustomTagGroup extends TagContainerLayout {

    /** Callers only place tags on the right. */
    public enum TagGravity {
        RIGHT
    }

    public CustomTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGravity(TagGravity gravity) {
        setGravity(Gravity.RIGHT);
    }

    /**
     * Replaces the shown tags with these labels.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            addTag(tag);
        }
    }
}
