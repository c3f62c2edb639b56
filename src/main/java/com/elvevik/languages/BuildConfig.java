package com.elvevik.languages;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elvevik.languages";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 153;
    public static final String VERSION_NAME = "1.10.1";
}
