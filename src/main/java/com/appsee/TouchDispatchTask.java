/*
 * Task queued for each touch event that a ViewTouchDelegate sees, but only ACTION_DOWN events do
 * work. If the weakly held view is still alive, the event is forwarded to the tracker and recorded
 * as a touch-down gesture on that view.
 */
package com.appsee;

import android.view.MotionEvent;
import android.view.View;

class TouchDispatchTask implements Task {
    final ViewTouchDelegate delegate;
    final MotionEvent event;

    @Override
    public void execute() throws Exception {
        //we record the first touch down on this view
        if (this.event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View view = this.delegate.viewRef.get();
            // The view may have been garbage collected between dispatch and execution, and in that
            // case nothing is recorded.
            if (view != null) {
                this.delegate.host.dispatchTouchToView(event, view);
                TouchRecorder.getInstance().recordGesture(GestureType.TOUCH_DOWN, this.event, null, view);
            }
        }
    }

    TouchDispatchTask(ViewTouchDelegate delegate, MotionEvent event) {
        this.delegate = delegate;
        this.event = event;
    }
}
