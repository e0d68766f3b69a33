// Stand-in for the Appsee SDK's AppseeLog: leveled logging to logcat and, while file logging is on, to the session's log file.
package com.appsee;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;

final class AppseeLog {
    private static final String TAG = "AppseeLog";
    private static int level = 1;
    private static boolean fileLogging;
    private static final StringBuilder pending = new StringBuilder();

    static void setLevel(int value) {
        level = value;
    }

    static boolean shouldLog(int messageLevel) {
        return messageLevel >= level;
    }

    static void setFileLogging(boolean enabled) {
        fileLogging = enabled;
        if (!enabled) dumpLogcat();
    }

    static void log(int messageLevel, String message) {
        if (shouldLog(messageLevel)) write(messageLevel, message);
    }

    static void log(int messageLevel, String message, String detail) {
        log(messageLevel, message + detail);
    }

    static void logForced(int messageLevel, String message) {
        write(messageLevel, message);
    }

    static void logInfo(String message) {
        write(2, message);
    }

    static void logFormatted(int messageLevel, String format, Object... args) {
        if (shouldLog(messageLevel)) write(messageLevel, String.format(format, args));
    }

    // writes the lines kept while file logging was on to the session's log file
    static void dumpLogcat() {
        String lines;
        synchronized (pending) {
            lines = pending.toString();
            pending.setLength(0);
        }
        if (lines.isEmpty() || AppProvider.getApplication() == null) return;
        File file = FileUtils.getFile(SettingsManager.getInstance().getUserKey() + ".log");
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(lines);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private static void write(int messageLevel, String message) {
        Log.println(messageLevel >= 3 ? Log.ERROR : messageLevel == 2 ? Log.WARN : Log.DEBUG, TAG, message);
        if (fileLogging) {
            synchronized (pending) {
                pending.append(message).append('\n');
            }
        }
    }

    private AppseeLog() {
    }
}
