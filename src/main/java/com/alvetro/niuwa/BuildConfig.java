package com.alvetro.niuwa;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String API_KEY = "";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 91;
    public static final String VERSION_NAME = "7.4.1";
}
