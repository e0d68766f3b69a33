package com.appsee;

final class NotifyingTask implements Runnable {

    final Task2 task;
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

    NotifyingTask(Task2 task, Object lock) {
        this.task = task;
        this.lock = lock;
    }
}
