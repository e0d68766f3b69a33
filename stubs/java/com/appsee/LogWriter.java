// Stand-in for the Appsee SDK's LogWriter: appends text (a dumped view tree) to the SDK's log.
package com.appsee;

final class LogWriter {
    static void write(String text) {
        AppseeLog.logForced(0, text);
    }

    private LogWriter() {
    }
}
