package it.mahd.taxidriver;

// Hand-written: this build has no Gradle to generate BuildConfig.
public final class BuildConfig {
    public static final Integer SO_LAN_NHACKHACH = 3;
}
