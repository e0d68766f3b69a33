// Stand-in for the Appsee SDK's TouchTracker: gives each touch pointer a small slot number for as long as it is down.
package com.appsee;

import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

class TouchTracker {
    private static TouchTracker instance;
    private final Map<Integer, Short> slots = new HashMap<Integer, Short>();

    static synchronized TouchTracker getInstance() {
        if (instance == null) instance = new TouchTracker();
        return instance;
    }

    // its string literals arrive blanked, so nothing is decoded
    static String xorDecode(String str) {
        return str;
    }

    synchronized short getPointerSlot(int pointerId) {
        Short slot = slots.get(pointerId);
        if (slot == null) {
            short free = 0;
            while (slots.containsValue(free)) free++;
            slot = free;
            slots.put(pointerId, slot);
        }
        return slot;
    }

    // frees the slot of a pointer that went up
    synchronized void track(MotionEvent event) {
        int action = event.getActionMasked();
        int pointerId = event.getPointerId(event.getActionIndex());
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            getPointerSlot(pointerId);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            slots.remove(pointerId);
        }
    }

    private TouchTracker() {
    }
}
