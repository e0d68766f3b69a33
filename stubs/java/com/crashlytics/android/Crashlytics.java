// Stand-in for Crashlytics (crash reporting service, library not served): takes the keys the app tags crash reports with and sends nothing.
package com.crashlytics.android;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
