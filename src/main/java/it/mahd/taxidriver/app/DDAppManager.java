package it.mahd.taxidriver.app;

import android.content.Context;

import com.binmobile.ui.app.kbase.core_app.KBaseAppManager;

/**
 * The app manager that DDApplication creates at start.
 */
public class DDAppManager extends KBaseAppManager {

    public DDAppManager(Context context) {
        super(context);
    }
}
