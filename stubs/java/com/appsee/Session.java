// Stand-in for the Appsee SDK's Session: tracks the windows on screen by scanning their root views on the main thread.
package com.appsee;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class Session {
    private static Session instance;
    private static final int SCAN_PERIOD_MS = 500;
    final Object lock = new Object();
    final List<ViewTracker> roots = new ArrayList<ViewTracker>();
    final List<View> collectedViews = new ArrayList<View>();
    final TimerStats idleTimer = ComponentFactory.getInstance().createTimer(Session.class.getSimpleName());
    private final MainThreadScheduler scheduler = new MainThreadScheduler(new StopTask(this), SCAN_PERIOD_MS);
    private EventSink listener;
    private Rotation rotation;

    static synchronized Session getInstance() {
        if (instance == null) instance = new Session();
        return instance;
    }

    void setListener(EventSink sink) {
        listener = sink;
    }

    void start() {
        scheduler.schedule();
    }

    void stop() {
        scheduler.cancel();
        EventDispatcher.dispatch(new ClearListTask(this), true);
    }

    // finds new and gone windows, hands new ones and their clickable views to the listener, then lets it report
    void scan() throws Exception {
        WindowTracker.getInstance().update();
        List<ViewTracker> current = new ArrayList<ViewTracker>();
        List<ViewTracker> added = new ArrayList<ViewTracker>();
        for (Object root : WindowTracker.getInstance().getRootViews()) {
            ViewTracker tracker = getTracker((View) root);
            if (tracker == null) {
                tracker = new ViewTracker((View) root);
                added.add(tracker);
            }
            current.add(tracker);
        }
        synchronized (lock) {
            roots.clear();
            roots.addAll(current);
        }
        if (listener == null) return;
        for (ViewTracker tracker : added) listener.attach(tracker);
        for (ViewTracker tracker : current) {
            for (View v : ViewUtils.findAllOfType(tracker.getView(), View.class)) {
                if (v.isClickable()) collectedViews.add(v);
            }
            listener.onViewsFound(tracker, collectedViews);
            collectedViews.clear();
        }
        Rotation now = DeviceInfo.getDimensionHelper().getRotation();
        if (rotation != null && now != rotation) listener.onConfigChanged(now);
        rotation = now;
        listener.flush();
    }

    List<ViewTracker> getRoots() {
        synchronized (lock) {
            return new ArrayList<ViewTracker>(roots);
        }
    }

    // the window that has focus, else the top one
    ViewTracker getFocusedRoot() {
        synchronized (lock) {
            for (ViewTracker tracker : roots) {
                if (tracker.getView().hasWindowFocus()) return tracker;
            }
            return roots.isEmpty() ? null : roots.get(roots.size() - 1);
        }
    }

    ViewTracker getTracker(View rootView) {
        synchronized (lock) {
            for (ViewTracker tracker : roots) {
                if (tracker.getView() == rootView) return tracker;
            }
            return null;
        }
    }

    ViewTracker findRoot(View view) {
        return view == null ? null : getTracker(view.getRootView());
    }

    boolean isInMultiWindowMode() {
        for (ViewTracker tracker : getRoots()) {
            Object callback = tracker.getCallback();
            if (callback instanceof Activity && ((Activity) callback).isInMultiWindowMode()) return true;
        }
        return false;
    }

    private Session() {
    }
}
