package net.belrorio.nativeapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "6.0.0-native";
    public static final String APPLICATION_ID = "net.belrorio.game";
    public static final String BUILD_TYPE = "release";
    public static final String CONVEX_URL = "https://backend-deployment.example";
    public static final String WEB_APP_URL = "https://webapp.example";
}
