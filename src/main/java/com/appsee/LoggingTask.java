/*
 * Runnable adapter that runs a Task and logs any Exception it throws, together with this wrapper's
 * tag, so the exception does not escape run.
 */
package com.appsee;

final class LoggingTask implements Runnable {
    final Task task;
    final String tag;

    @Override
    public void run() {
        try {
            this.task.execute();
        } catch (Exception ex) {
            ErrorLogger.logFormattedError(ex, FramePool.decodeString(""), new Object[]{this.tag});
        }
    }

    LoggingTask(Task task, String tag) {
        this.task = task;
        this.tag = tag;
    }
}
