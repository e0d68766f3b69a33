// Stand-in for the Appsee SDK's ViewTracker: one window's root view, with the hooks the SDK puts on its window and views.
package com.appsee;

import android.app.Activity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

class ViewTracker {
    private final View view;
    private final Window window;
    private Window.Callback originalCallback;
    private Menu menu;
    private List<View> views = new ArrayList<View>();

    ViewTracker(View rootView) {
        view = rootView;
        Object found = null;
        try {
            found = ReflectionHelper.getField(rootView, "mWindow");
        } catch (Exception e) {
            // not a window's decor view
        }
        window = found instanceof Window ? (Window) found : null;
    }

    static void setOpenMenu(ViewTracker tracker, Menu openMenu) {
        tracker.menu = openMenu;
    }

    View getView() {
        return view;
    }

    Window getWindow() {
        return window;
    }

    // the window this root belongs to, or the view itself when it has none
    Object getTarget() {
        return window != null ? window : view;
    }

    Menu getMenu() {
        return menu;
    }

    List<View> getViews() {
        return views;
    }

    boolean isEnabled() {
        return view.isShown();
    }

    Window.Callback getOriginalCallback() {
        return originalCallback;
    }

    // the window's callback as the app set it (the activity or dialog)
    Window.Callback getCallback() {
        if (originalCallback != null) return originalCallback;
        return window != null ? window.getCallback() : null;
    }

    void hookActivity() {
        if (window != null && originalCallback == null && !(window.getCallback() instanceof WindowCallbackWrapper)) {
            originalCallback = window.getCallback();
        }
    }

    // puts the SDK's wrapper between the window and its callback, to see key and touch events
    void installHooks() {
        if (window != null && !(window.getCallback() instanceof WindowCallbackWrapper)) {
            originalCallback = window.getCallback();
            window.setCallback(new WindowCallbackWrapper(this));
        }
    }

    // keeps the pointer bookkeeping of a touch that reached a view through its touch delegate
    void dispatchTouchToView(MotionEvent event, View target) {
        TouchTracker.getInstance().track(event);
    }

    void installTouchDelegates(List<View> found) {
        views = new ArrayList<View>(found);
        for (View v : found) {
            if (!(v.getTouchDelegate() instanceof ViewTouchDelegate)) v.setTouchDelegate(new ViewTouchDelegate(this, v));
        }
    }

    // gives the window back its own callback once the activity goes
    void clearCallbacks(Activity activity) {
        if (window != null && originalCallback == activity) {
            if (window.getCallback() instanceof WindowCallbackWrapper) window.setCallback(originalCallback);
            originalCallback = null;
        }
    }
}
