// Stand-in for the Appsee SDK's ErrorReporter: keeps the SDK's own errors and warnings for the session's report.
package com.appsee;

import java.util.ArrayList;
import java.util.List;

final class ErrorReporter {
    private static final List<String> reports = new ArrayList<String>();

    static void report(String message) {
        synchronized (reports) {
            reports.add(message);
        }
    }

    static void reportError(Throwable e, String location) {
        ErrorLogger.logErrorReport(e, location);
    }

    static void reportTrace(Throwable trace, String location) {
        ErrorLogger.logError(trace, location, true);
    }

    static void warn(String warning) {
        ErrorLogger.logWarning(warning);
    }

    static List<String> takeReports() {
        synchronized (reports) {
            List<String> taken = new ArrayList<String>(reports);
            reports.clear();
            return taken;
        }
    }

    private ErrorReporter() {
    }
}
