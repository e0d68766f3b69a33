package com.appsee;

import android.os.Handler;
import android.os.Looper;

class MainThreadScheduler {

    /**
     * Handler used to do the actual scheduling
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The task to execute
     */
    private Runnable task = null;

    /**
     * Used to track the task's scheduling state
     */
    boolean isScheduled = false;

    /**
     * Synchronization lock used to prevent multiple scheduling
     */
    Object schedulingLock = new Object();

    /**
     * Creates a scheduler for the given task and period on the main thread
     */
    public MainThreadScheduler(Task runnable, int period) {
        task = new PeriodicTask(this, runnable, period);
    }

    /**
     * Schedule the sending
     */
    public synchronized void schedule() {
        synchronized (schedulingLock) {
            if (!isScheduled) {
                isScheduled = true;
                handler.post(task);
            }
        }
    }

    /**
     * Cancel the sending (can be called to 'pause' scheduling)
     */
    public synchronized void cancel() {
        synchronized (schedulingLock) {
            if (isScheduled) {
                isScheduled = false;
                handler.removeCallbacks(task);
            }
        }
    }
}
