/*
 * Stands in as a window's Window.Callback, forwarding each callback to the original callback that
 * its ViewTracker holds, and also informing the tracking side for key and touch input and for menu
 * opening and closing. Key and touch events are queued to Engine as BackKeyHandler,
 * TouchEventHandler and TouchResultHandler tasks around the forwarded dispatch. When the tracker
 * has no original callback, key and touch events fall back to the tracker's Window super-dispatch,
 * while the other methods return false or null or do nothing. Every method reads
 * getOriginalCallback anew on each call rather than keeping it.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

class WindowCallbackWrapper implements Window.Callback {

    /**
     * Tracker holding the original callbacks object
     */
    final ViewTracker tracker;

    public ViewTracker getOwner() {
        return tracker;
    }

    WindowCallbackWrapper(ViewTracker owner) {
        this.tracker = owner;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Queued before forwarding, so a handler is created for every key event, including events
        // the original consumes and events that end unhandled for lack of a window.
        Engine.enqueue(new BackKeyHandler(this, keyEvent));
        Window.Callback original = tracker.getOriginalCallback();

        // Without an original callback the event goes straight to the window's own view hierarchy
        // through superDispatchKeyEvent; with no window either, it is reported unhandled.
        if (original == null)
            return tracker.getWindow() != null ? tracker.getWindow().superDispatchKeyEvent(keyEvent) : false;

        return original.dispatchKeyEvent(keyEvent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Runtime guard matching @TargetApi: below HONEYCOMB the method returns false without
        // touching the original callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window.Callback original = tracker.getOriginalCallback();
            if (original != null) {
                return original.dispatchKeyShortcutEvent(event);
            }
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are queued twice: once here before dispatch, and once after it together
        // with the dispatch result.
        Engine.enqueue(new TouchEventHandler(this, event));
        boolean dispatchResult;
        Window.Callback original = tracker.getOriginalCallback();

        if (original == null) {
            // Returning here skips the TouchResultHandler, so in this case only the first of the
            // two queued tasks is created.
            if (tracker.getWindow() == null)
                return false;

            dispatchResult = tracker.getWindow().superDispatchTouchEvent(event);
        } else {
            dispatchResult = original.dispatchTouchEvent(event);
        }

        // Carries the same boolean that is returned to the framework, true when the original
        // callback or the window consumed the touch.
        Engine.enqueue(new TouchResultHandler(this, dispatchResult, event));
        return dispatchResult;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Unlike key and touch events, trackball events have no window fallback and count as
        // unhandled when there is no original callback.
        Window.Callback original = tracker.getOriginalCallback();
        if (original == null)
            return false;

        return original.dispatchTrackballEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Same runtime guard, at HONEYCOMB_MR1: on older devices the event is reported unhandled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            Window.Callback original = tracker.getOriginalCallback();
            if (original != null) {
                return original.dispatchGenericMotionEvent(event);
            }
        }

        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original == null)
            return false;

        return original.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original == null)
            return null;

        return original.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original == null)
            return false;

        return original.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original == null)
            return false;

        return original.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Defaults to false; the open menu is recorded on the tracker only after the original
        // callback has handled the opening, and never when no original callback exists.
        boolean result = false;
        Window.Callback original = tracker.getOriginalCallback();
        if (original != null) {
            result = original.onMenuOpened(featureId, menu);
            ViewTracker.setOpenMenu(tracker, menu);
        }

        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original == null)
            return false;

        return original.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original != null)
            original.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        Window.Callback original = tracker.getOriginalCallback();
        if (original != null)
            original.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original != null)
            original.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        Window.Callback original = tracker.getOriginalCallback();
        if (original != null)
            original.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Window.Callback original = tracker.getOriginalCallback();
        if (original != null)
            original.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original != null) {
            original.onPanelClosed(featureId, menu);
            // Cleared only after the original callback closes the panel, pairing with
            // onMenuOpened; a panel close of any featureId sets the tracker's open menu to null.
            ViewTracker.setOpenMenu(tracker, null);
        }
    }

    @Override
    public boolean onSearchRequested() {
        Window.Callback original = tracker.getOriginalCallback();
        if (original == null)
            return false;

        return original.onSearchRequested();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Null means no action mode is started; it is returned below HONEYCOMB or when there is no
        // original callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window.Callback original = tracker.getOriginalCallback();
            if (original != null) {
                return original.onWindowStartingActionMode(callback);
            }
        }

        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActionModeStarted(ActionMode mode) {
        // Below HONEYCOMB, or with no original callback, the action-mode start is dropped without
        // notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window.Callback original = tracker.getOriginalCallback();
            if (original != null) {
                original.onActionModeStarted(mode);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActionModeFinished(ActionMode mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window.Callback original = tracker.getOriginalCallback();
            if (original != null) {
                original.onActionModeFinished(mode);
            }
        }
    }

    /**
     * This overload and the two-argument onWindowStartingActionMode below have no SDK_INT check,
     * unlike the HONEYCOMB overloads; only the annotation marks their API level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        Window.Callback original = tracker.getOriginalCallback();
        if (original == null)
            return false;

        return original.onSearchRequested(searchEvent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        Window.Callback original = tracker.getOriginalCallback();
        // With no original callback, no action mode is started and null goes back to the
        // framework.
        if (original == null)
            return null;

        return original.onWindowStartingActionMode(callback, type);
    }
}
