// Stand-in for the Appsee SDK's EventDispatcher: runs SDK tasks on the main thread and hands session events to the worker.
package com.appsee;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

final class EventDispatcher {
    private static Handler mainHandler;

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // true while a crash is being handled on the main thread, which is then about to die
    static boolean isFatalMode() {
        return isMainThread();
    }

    // runs the task on the main thread and waits for it
    static void dispatch(Task task) {
        dispatch(task, false);
    }

    // runs the task on the main thread: later when async, else now, waiting for it when called from another thread
    static void dispatch(Task task, boolean async) {
        if (async) {
            mainHandler().post(new LoggingTask(task, task.getClass().getSimpleName()));
        } else if (isMainThread()) {
            new LoggingTask(task, task.getClass().getSimpleName()).run();
        } else {
            Engine.runAndWait(mainHandler(), task);
        }
    }

    // queues the task on the SDK's worker thread
    static void post(Task task) {
        Engine.enqueue(task);
    }

    static void dispatch(SessionEvent event) {
        dispatch(event, null);
    }

    // hands a session event to the worker thread, where the session manager carries it out
    static void dispatch(final SessionEvent event, final Bundle extras) {
        Engine.enqueue(new Task() {
            @Override
            public void execute() throws Exception {
                SessionManager manager = SessionManager.getInstance();
                switch (event) {
                    case SESSION_STARTED:
                        manager.startSession();
                        break;
                    case SESSION_ENDED:
                        manager.stopSession(true);
                        break;
                    case UPLOAD_BUNDLE:
                        if (extras != null && extras.getBoolean("")) Session.getInstance().start();
                        manager.startSession();
                        break;
                }
            }
        });
    }

    private EventDispatcher() {
    }
}
