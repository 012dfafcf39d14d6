package it.mahd.taxidriver.model;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the Remote Config instance that DDApplication.fetchConfig sets, so screens can read the
 * config values.
 */
public class AppConfigs {
    private static AppConfigs instance;
    private FirebaseRemoteConfig config;

    public static synchronized AppConfigs getInstance() {
        if (instance == null) {
            instance = new AppConfigs();
        }
        return instance;
    }

    public FirebaseRemoteConfig getConfig() {
        return config;
    }

    public void setConfig(FirebaseRemoteConfig config) {
        this.config = config;
    }
}
