// Stand-in for the Appsee SDK's TouchRecorder: turns a touch on a view into a gesture and an interaction event.
package com.appsee;

import android.view.MotionEvent;
import android.view.View;

class TouchRecorder {
    private static TouchRecorder instance;

    static synchronized TouchRecorder getInstance() {
        if (instance == null) instance = new TouchRecorder();
        return instance;
    }

    void recordGesture(GestureType type, MotionEvent event, GestureEvent gesture, View view) throws Exception {
        if (view == null || !CurrentSession.getInstance().isActive()) return;
        if (gesture == null) {
            long time = CurrentSession.getInstance().getSessionDuration();
            short slot = TouchTracker.getInstance().getPointerSlot(event.getPointerId(event.getActionIndex()));
            gesture = new GestureEvent(type, true, new short[]{slot}, time, time, ViewUtils.getAbsoluteRect(view), event.getSource());
        }
        InteractionRecorder.getInstance().recordTouch(ViewUtils.findClickableChild(view), view, gesture, event);
    }

    private TouchRecorder() {
    }
}
