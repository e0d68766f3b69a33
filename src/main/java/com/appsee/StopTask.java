/*
 * Task that runs the owner session's scan with its idle timer started, logging any failure. The
 * timer is stopped and the collected views are cleared whether or not the scan succeeds.
 */
package com.appsee;

class StopTask implements Task {

    final Session owner;

    @Override
    public void execute() throws Exception {

        try {
            owner.idleTimer.start();
            owner.scan();
        } catch (Exception ex) {
            ErrorLogger.logErrorReport(ex, TouchTracker.xorDecode(""));
        } finally {
            owner.idleTimer.stop();
            owner.collectedViews.clear();
        }
    }

    StopTask(Session owner) {
        this.owner = owner;
    }
}
