// Stand-in for the com.binmobile kbase library: the Application base class that builds the app
// manager at start.
package com.binmobile.ui.app.kbase.core_app;

import android.app.Application;
import android.content.Context;

public abstract class KBaseApplication extends Application {
    protected String TAG = getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        onCreateAppManager(getApplicationContext());
    }

    protected abstract KBaseAppManager onCreateAppManager(Context appContext);
}
