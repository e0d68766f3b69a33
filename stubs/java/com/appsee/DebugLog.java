// Stand-in for the Appsee SDK's DebugLog: the session tracker's and error logger's log calls, written through AppseeLog.
package com.appsee;

final class DebugLog {
    static void log(int level, String message) {
        AppseeLog.log(level, message);
    }

    static void logForced(int level, String message) {
        AppseeLog.logForced(level, message);
    }

    static void logFormatted(int level, String format, Object... args) {
        AppseeLog.logFormatted(level, format, args);
    }

    private DebugLog() {
    }
}
