package it.mahd.taxidriver.engine;

import android.content.Context;

/**
 * A preference kept as text. Nothing reads or writes it, so it has only its constructor.
 */
public class ArrayPrefs {

    public ArrayPrefs(Context context, String key, String defValue) {
    }
}
