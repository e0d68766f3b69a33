// Stand-in for the Appsee SDK's TouchResultHandler: a touch the window has handled; a handled tap is recorded on the view it hit.
package com.appsee;

import android.view.MotionEvent;
import android.view.View;

class TouchResultHandler implements Task {
    final WindowCallbackWrapper owner;
    final boolean handled;
    final MotionEvent event;

    TouchResultHandler(WindowCallbackWrapper owner, boolean handled, MotionEvent event) {
        this.owner = owner;
        this.handled = handled;
        this.event = MotionEvent.obtain(event);
    }

    @Override
    public void execute() throws Exception {
        try {
            View root = owner.getOwner().getView();
            if (handled && event.getActionMasked() == MotionEvent.ACTION_UP && root != null) {
                TouchRecorder.getInstance().recordGesture(GestureType.PRESS, event, null, ViewUtils.findViewAtEvent(event, root));
            }
        } finally {
            event.recycle();
        }
    }
}
