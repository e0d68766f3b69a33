// Stand-in for the Appsee SDK's AppLogger: the screen recorder's log calls, written through AppseeLog.
package com.appsee;

final class AppLogger {
    static boolean isEnabled(int level) {
        return AppseeLog.shouldLog(level);
    }

    static void log(int level, String message) {
        AppseeLog.log(level, message);
    }

    static void logf(int level, String format, Object... args) {
        AppseeLog.logFormatted(level, format, args);
    }

    private AppLogger() {
    }
}
