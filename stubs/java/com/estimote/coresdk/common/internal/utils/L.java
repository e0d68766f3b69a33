// Stands in for the core SDK's logger: writes to Android's log under one tag, debug lines only when enabled.
package com.estimote.coresdk.common.internal.utils;

import android.util.Log;

public final class L {
    private static final String TAG = "EstimoteSDK";
    private static boolean debugLogging = false;

    private L() {}

    public static void enableDebugLogging(boolean enable) { debugLogging = enable; }

    public static void d(String msg) { if (debugLogging) Log.d(TAG, msg); }

    public static void d(boolean enabled, String msg) { if (enabled) d(msg); }

    public static void v(String msg) { if (debugLogging) Log.v(TAG, msg); }

    public static void w(String msg) { Log.w(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }

    public static void e(String msg, Throwable t) { Log.e(TAG, msg, t); }

    public static void wtf(String msg, Throwable t) { Log.wtf(TAG, msg, t); }
}
