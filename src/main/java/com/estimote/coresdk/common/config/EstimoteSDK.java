package com.estimote.coresdk.common.config;

import android.content.Context;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.lang.reflect.Field;

/**
 * Global configuration for Estimote API. You'll need app id and app token to interact
 * with any Estimote API.
 */
public class EstimoteSDK {

    /**
     * Resolved once, when the class is first loaded, not on each read.
     */
    public static final String VERSION = getEstimoteSdkVersion();

    /**
     * All of these stay null, or false for the flags, until initialize is called.
     */
    private static Context applicationContext;
    private static String appId;
    private static String appToken;
    private static String googleApiKey;

    private static boolean monitoringAnalytics;
    private static boolean rangingAnalytics;
    private static boolean gpsPositionAnalytics;

    /**
     * Initializes Estimote framework.
     *
     * @param appId       Your application id. It is generated and obtained from the Estimote Cloud,
     *                    in the Settings tab.
     * @param appToken    Your application token. It is generated and obtained from the Estimote Cloud,
     *                    in the Settings tab.
     */
    public static void initialize(Context applicationContext, String appId, String appToken) {
        Preconditions.checkNotNull(applicationContext, "applicationContext == null");
        Preconditions.checkNotNull(appId, "appId == null");
        Preconditions.checkNotNull(appToken, "appToken == null");

        // Each call replaces every value, so a second call overrides what the first one set.
        EstimoteSDK.applicationContext = applicationContext;
        EstimoteSDK.appId = appId;
        EstimoteSDK.appToken = appToken;
        // The Google API key and all three analytics flags are reset here. Calls to
        // setGoogleApiKey or enableXxxAnalytics made before initialize are lost, so make them
        // afterwards.
        EstimoteSDK.googleApiKey = "";
        EstimoteSDK.monitoringAnalytics = true;
        EstimoteSDK.rangingAnalytics = true;
        EstimoteSDK.gpsPositionAnalytics = true;
    }

    /**
     * Enables debug logging for Estimote code.
     *
     * @param enableDebugLogging whether Estimote library should spam LogCat with its logs.
     */
    public static void enableDebugLogging(boolean enableDebugLogging) {
        L.enableDebugLogging(enableDebugLogging);
    }

    /**
     * Enables (by default) or disables monitoring analytics.
     *
     * @param enable
     */
    public static void enableMonitoringAnalytics(boolean enable) {
        monitoringAnalytics = enable;
    }

    /**
     * Enables (by default) or disables ranging analytics.
     *
     * @param enable
     */
    public static void enableRangingAnalytics(boolean enable) {
        rangingAnalytics = enable;
    }

    /**
     * Enables (by default) or disables use of GPS for ranging and monitoring analytics.
     *
     * @param enable
     */
    public static void enableGpsPositioningForAnalytics(boolean enable) {
        gpsPositionAnalytics = enable;
    }

    public static void setGoogleApiKey(String key) {
        // No null check here, unlike initialize, so null can be stored and returned by
        // getGoogleApiKey.
        googleApiKey = key;
    }

    public static boolean isMonitoringAnalyticsEnabled() {
        return monitoringAnalytics;
    }

    public static boolean isRangingAnalyticsEnabled() {
        return rangingAnalytics;
    }

    public static boolean isGpsPositionAnalyticsEnabled() {
        return gpsPositionAnalytics;
    }

    public static Context getApplicationContext() {
        // Returns null if initialize has not been called yet. The same applies to getAppId and
        // getAppToken.
        return applicationContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppToken() {
        return appToken;
    }

    public static String getGoogleApiKey() {
        return googleApiKey;
    }


    //getting version name from BuildConfig class using reflection
    //in case we change package of bundled BuildConfig it must be also changed here
    private static String getEstimoteSdkVersion() {
        try {
            // Throws if that class is absent. The catch below turns this into the fallback value.
            Class<?> buildConfigClass = Class.forName("com.estimote.sdk.BuildConfig");
            // getField finds only public fields.
            Field versionNameField = buildConfigClass.getField("VERSION_NAME");
            // Guards the cast below. A non-String field falls through to the fallback.
            if (versionNameField.getType() == String.class) {
                // Null receiver because VERSION_NAME is static.
                return (String) versionNameField.get(null);
            }
        } catch (Exception ignored) {
        }
        // Fallback for any failure above: class or field missing, wrong type, or access denied.
        return "1.0.8";
    }
}
