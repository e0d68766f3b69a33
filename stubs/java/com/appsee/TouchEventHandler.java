// Stand-in for the Appsee SDK's TouchEventHandler: a touch event on its way into a tracked window.
package com.appsee;

import android.view.MotionEvent;

class TouchEventHandler implements Task {
    final WindowCallbackWrapper owner;
    final MotionEvent event;

    TouchEventHandler(WindowCallbackWrapper owner, MotionEvent event) {
        this.owner = owner;
        this.event = MotionEvent.obtain(event);
    }

    @Override
    public void execute() {
        try {
            TouchTracker.getInstance().track(event);
        } finally {
            event.recycle();
        }
    }
}
