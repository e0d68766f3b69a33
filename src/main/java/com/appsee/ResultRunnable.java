/*
 * Wraps a crash report as a Runnable that, when run, passes it to CrashHandler.persistCrash.
 */
package com.appsee;

final class ResultRunnable implements Runnable {
    final CrashReport report;

    @Override
    public void run() {
        CrashHandler.persistCrash(this.report);
    }

    ResultRunnable(CrashReport report) {
        this.report = report;
    }
}
