// Stand-in for the com.binmobile kbase library: the app-wide manager, holding the application
// context.
package com.binmobile.ui.app.kbase.core_app;

import android.content.Context;

public class KBaseAppManager {
    protected final Context appContext;

    public KBaseAppManager(Context appContext) {
        this.appContext = appContext;
    }
}
