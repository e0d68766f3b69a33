// Stands in for the core SDK's handler that runs posted work on its own background thread.
package com.estimote.coresdk.scanning.internal;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadedHandler {
    private final Handler handler;

    public ThreadedHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
