/*
 * TouchDelegate wrapper installed for a view. Each touch it receives is queued as a
 * TouchDispatchTask and then passed to the view's previous touch delegate, if it had one. The
 * parent constructor gets an empty Rect and the given view, or the tracker's view when none is
 * given. The view is held weakly so the wrapper does not keep it alive.
 */
package com.appsee;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.ref.WeakReference;

class ViewTouchDelegate extends TouchDelegate {

    final ViewTracker host;

    WeakReference<View> viewRef;

    private TouchDelegate delegate;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //log the event and then pass it to the wrapped TouchDelegate object
        EventDispatcher.dispatch(new TouchDispatchTask(this, event));
        // Without a previous delegate the event is reported as not handled.
        return this.delegate != null ? this.delegate.onTouchEvent(event) : false;
    }

    public ViewTouchDelegate(ViewTracker tracker, View view) {
        super(new Rect(), view == null ? tracker.getView() : view);
        this.host = tracker;
        if (view != null) {
            this.viewRef = new WeakReference<View>(view);
            // The view's existing delegate is kept so that events still reach it after wrapping.
            this.delegate = view.getTouchDelegate();
        }
    }
}
