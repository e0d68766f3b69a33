/*
 * Runnable adapter that runs a Task and logs any Exception. It then always notifies one thread
 * waiting on the given lock, so a caller blocked in wait is released even when the task fails.
 */
package com.appsee;

final class NotifyingTask implements Runnable {

    final Task task;
    final Object lock;

    @Override
    public void run() {
        try {
            task.execute();
        } catch (Exception ex) {
            ErrorLogger.logErrorReport(ex, FileUploader.decode(""));
        } finally {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    NotifyingTask(Task task, Object lock) {
        this.task = task;
        this.lock = lock;
    }
}
