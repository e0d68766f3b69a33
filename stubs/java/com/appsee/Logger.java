// Stand-in for the Appsee SDK's Logger: the encoder's and masker's log calls, written through AppseeLog.
package com.appsee;

final class Logger {
    static boolean shouldLog(int level) {
        return AppseeLog.shouldLog(level);
    }

    static void log(int level, String message) {
        AppseeLog.log(level, message);
    }

    static void logFormatted(int level, String format, Object... args) {
        AppseeLog.logFormatted(level, format, args);
    }

    private Logger() {
    }
}
