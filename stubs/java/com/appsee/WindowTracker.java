// Stand-in for the Appsee SDK's WindowTracker: the root views of the process's windows, read from the window manager.
package com.appsee;

import android.view.View;

import java.util.List;

class WindowTracker {
    private static WindowTracker instance;
    private Object[] rootViews = new Object[0];

    static synchronized WindowTracker getInstance() {
        if (instance == null) instance = new WindowTracker();
        return instance;
    }

    // re-reads the window manager's list of root views
    synchronized void update() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Object views = ReflectionHelper.getField(global, "mViews");
            synchronized (ReflectionHelper.getField(global, "mLock")) {
                rootViews = ((List<?>) views).toArray();
            }
        } catch (Exception e) {
            ErrorLogger.logErrorReport(e, null);
            rootViews = new Object[0];
        }
    }

    synchronized Object[] getRootViews() {
        return rootViews;
    }

    private WindowTracker() {
    }
}
