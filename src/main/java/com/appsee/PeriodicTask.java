/*
 * Runs a Task over and over on the owner's handler. Each run checks the owner's isScheduled flag
 * under schedulingLock, executes the task, and then posts itself again after delayMillis. Once the
 * flag is cleared, the next run returns without executing or re-posting, and the cycle stops.
 */
package com.appsee;

class PeriodicTask implements Runnable {
    final Task task;
    final MainThreadScheduler owner;
    final int delayMillis;

    PeriodicTask(MainThreadScheduler owner, Task task, int delayMillis) {
        this.owner = owner;
        this.task = task;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        try {
            synchronized (owner.schedulingLock) {
                // We have been descheduled, don't re-arm.
                if (!this.owner.isScheduled) {
                    return;
                }
            }

            // Runs outside the lock, which is held only for the flag check. A thrown Exception is
            // logged, and the re-post below still happens.
            task.execute();
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, TimerStats.decode(""));
        }

        try {
            // Re-posting comes after the task whether it failed or not, so one failing run does
            // not end the cycle.
            this.owner.handler.postDelayed(this, this.delayMillis);
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, ClassAvailabilityMap.xorDecode(""));
        }
    }
}
