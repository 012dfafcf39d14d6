package it.mahd.taxidriver.model;

import android.app.Dialog;
import android.content.Context;

/**
 * The dispatch-offer dialog. It carries how many offers have come in a row, so the next offer,
 * which replaces a dialog still showing, can go on counting.
 */
public class DieuXeDialog extends Dialog {

    /** Offers shown in a row up to this one. */
    public int count;

    public DieuXeDialog(Context context) {
        super(context);
    }
}
