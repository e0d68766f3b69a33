// Stand-in for the Appsee SDK's Engine: the SDK's worker thread, which carries out queued tasks and engine commands.
package com.appsee;

import android.os.Handler;
import android.os.HandlerThread;

final class Engine {
    static final Object lock = new Object();
    private static HandlerThread thread;
    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null) {
            thread = new HandlerThread(Engine.class.getSimpleName());
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    static synchronized boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    static void enqueue(Task task) {
        handler().post(new LoggingTask(task, task.getClass().getSimpleName()));
    }

    // runs the task on the worker thread: later when async, else now, waiting for it
    static void runTask(Task task, boolean async) {
        if (async) {
            enqueue(task);
        } else if (Thread.currentThread() == thread) {
            new LoggingTask(task, task.getClass().getSimpleName()).run();
        } else {
            runAndWait(handler(), task);
        }
    }

    static void execute(EngineCommand command) {
        switch (command) {
            case END_SESSION:
                enqueue(new StopSequence(SessionManager.getInstance()));
                break;
        }
    }

    static void handleCallback(SessionListenerCallback callback) {
        try {
            callback.call();
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, null);
        }
    }

    // posts the task to the handler's thread and blocks until it has run
    static void runAndWait(Handler target, Task task) {
        Object done = new Object();
        synchronized (done) {
            target.post(new NotifyingTask(task, done));
            try {
                done.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private Engine() {
    }
}
