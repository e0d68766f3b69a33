/*
 * Routes error and warning text to DebugLog and, unless the storage mode is NONE, to
 * ErrorReporter. logFormattedError, logErrorReport and logAndThrow all pass through logError with
 * reporting on, while logWarning logs and reports by its own path. xorDecode is a standalone
 * string transform that other classes call.
 */
package com.appsee;

import android.util.Log;

class ErrorLogger {

    /**
     * Logs a message that's needed for error report
     */
    public static void logError(Throwable e, String s, boolean shouldReport) {
        // A null message becomes empty, so the format and log calls below always get a string.
        if (s == null) {
            s = "";
        }

        if (e != null) {
            s = String.format(ClassAvailabilityMap.xorDecode(""), s, Log.getStackTraceString(e));
        }

        DebugLog.logForced(2, s);

        // Local logging always happens; remote reporting needs both the flag and a storage mode
        // other than NONE.
        if (shouldReport && SettingsManager.getInstance().getStorageMode() != StorageMode.NONE)
            ErrorReporter.report(String.format(ClassAvailabilityMap.xorDecode(""), s));
    }

    /**
     * Wrapper around `logError` method.
     */
    public static void logFormattedError(Throwable e, String s, Object... args) {
        // String.format runs first, so a pattern that does not match its args throws
        // IllegalFormatException and nothing is logged.
        logError(e, String.format(s, args), true);
    }

    /**
     * Logs an error and throws it (with some modifications)
     */
    public static void logAndThrow(Throwable e, String location) throws Exception {
        logErrorReport(e, location);
        // e must be non-null because e.toString() is called after logging; the new Exception
        // carries only that text.
        throw new Exception(String.format(ClassAvailabilityMap.xorDecode(""), e.toString()));
    }

    /**
     * Log the error
     */
    public static void logErrorReport(Throwable e, String location) {
        logError(e, location, true);
    }

    /**
     * Log warning
     */
    public static void logWarning(String warning) {
        DebugLog.log(2, warning);

        // There is no shouldReport flag here, so every warning is reported while the storage mode
        // is not NONE.
        if (SettingsManager.getInstance().getStorageMode() != StorageMode.NONE)
            ErrorReporter.report(String.format(ClassAvailabilityMap.xorDecode(""), warning));
    }

    public static String xorDecode(String str) {
        int length = str.length();
        char[] buf = new char[length];
        // Walks backward from the last character, XOR-ing it with 101, the next with 2, and so on
        // alternately; for "AB", 'B' (66) ^ 101 = 39 and 'A' (65) ^ 2 = 67. Running it twice
        // restores the input.
        int xor1 = 101;
        int xor2 = 2;
        int i = length - 1;

        while (i >= 0) {
            buf[i] = (char) (str.charAt(i) ^ xor1);
            i--;

            if (i >= 0) {
                buf[i] = (char) (str.charAt(i) ^ xor2);
                i--;
            }
        }

        return new String(buf);
    }
}
