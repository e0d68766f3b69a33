/*
 * Detects taps from MotionEvents. Each pointer's down position and time are stored by pointer id.
 * When that pointer goes up, the event is passed to the listener if the finger moved less than
 * tapSlop dp on each axis and the press lasted less than tapTimeoutMs. A static helper turns a
 * scrambled string back into text using XOR.
 */
package com.appsee;

import android.view.MotionEvent;

import java.util.HashMap;

class TapDetector {
         
    // max. finger movement in dp
    int tapSlop = 30;
    
    // max. press duration, msec    
    short tapTimeoutMs = 1500;
    
    private TouchListener listener;

    private HashMap<Integer, TouchPoint> touchPoints = new HashMap<Integer, TouchPoint>();    
    
    /**
     * Movement is measured per axis in dp, e.g. a down at x=100 px and an up at x=120 px gives 20
     * px, which must convert to under 30 dp.
     */
    private void checkTap(int pointerId, float x, float y, long eventTime, MotionEvent event) {

        TouchPoint prev = touchPoints.get(pointerId);

        // check finger move tolerance
        if (listener != null && DeviceInfo.pxToDp(Math.abs(x - prev.x)) < tapSlop && DeviceInfo.pxToDp(Math.abs(y - prev.y)) < tapSlop) {

            // check tap duration
            if (eventTime - prev.time < tapTimeoutMs) {

                listener.dispatchTouch(event);
            }
        }
    }

    private void onPointerDown(int pointerId, float x, float y, long eventTime) {
        touchPoints.put(pointerId, new TouchPoint(this, x, y, eventTime));
    }

    /**
     * The action index picks the pointer that actually changed for POINTER_DOWN and POINTER_UP
     * events; returning false leaves the event unconsumed.
     */
    public boolean onTouchEvent(MotionEvent event) {         
        
        int index = event.getActionIndex();			
        int pointerId = event.getPointerId(index);                        
        
        switch (event.getActionMasked()) {

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            onPointerDown(pointerId, event.getX(index), event.getY(index), event.getEventTime());
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            checkTap(pointerId, event.getX(index), event.getY(index), event.getEventTime(), event);
            break;
        }

        return false;
    }

    // derobfuscate string
    public static String unscramble(String str) {
        
        // The string is walked from its end in pairs: the last char is XORed with 0x5b and the one
        // before it with 0x0f, so for odd lengths the first char also gets 0x5b.
        int len = str.length();
        char[] arr = new char[len];

        for (int i = len - 1; i >= 0; i--) {

            char c = str.charAt(i);            
            i--;            
            arr[i + 1] = (char)(c ^ 0x5b);            

            if (i < 0) {
                break;
            }

            char c2 = str.charAt(i);
            arr[i] = (char)(c2 ^ 0x0f);                
        }

        return new String(arr);
    }    
        
    // tap detector constructor
    public TapDetector(TouchListener listener) {                
        // With a null listener, checkTap never dispatches.
        this.listener = listener;
    }
}
