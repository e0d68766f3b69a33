/*
 * Static logging helpers that forward messages and format arguments to Timber under one shared
 * tag; the private constructor prevents instances.
 */
package prilatia.net.optixapp.beacons.utils;

import timber.log.Timber;

/**
 * Encapsulates all methods used across the beacons module for logging
 */
public final class BeaconsLog {
    /**
     * Applied through Timber.tag before each call, so it marks only the log statement that follows
     * it.
     */
    public static final String TAG = "optix.beacons";

    private BeaconsLog() {
    }

    public static void v(String message, Object... args) {
        Timber.tag(TAG).v(message, args);
    }

    public static void i(String message, Object... args) {
        Timber.tag(TAG).i(message, args);
    }

    public static void d(String message, Object... args) {
        Timber.tag(TAG).d(message, args);
    }

    public static void w(String message, Object... args) {
        Timber.tag(TAG).w(message, args);
    }

    public static void e(String message, Object... args) {
        Timber.tag(TAG).e(message, args);
    }

    public static void e(Throwable t) {
        Timber.tag(TAG).e(t);
    }

    public static void e(Throwable t, String message, Object... args) {
        Timber.tag(TAG).e(t, message, args);
    }

    /**
     * Unlike the other methods, the wtf variants go to Timber without this class's tag.
     */
    public static void wtf(Throwable t) {
        Timber.wtf(t);
    }

    public static void wtf(Throwable t, String message, Object... args) {
        Timber.wtf(t, message, args);
    }
}
