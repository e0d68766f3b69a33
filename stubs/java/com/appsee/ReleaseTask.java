// Stand-in for the Appsee SDK's ReleaseTask: persists a non-fatal crash report.
package com.appsee;

class ReleaseTask implements Task {
    final CrashReport report;

    ReleaseTask(CrashReport report) {
        this.report = report;
    }

    @Override
    public void execute() {
        CrashHandler.persistCrash(report);
    }
}
