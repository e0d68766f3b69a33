/*
 * Holds one recorded gesture: its type, pressed state, pointer slots, start and end times, bounds
 * and source. The constructor and setBounds store a copy of the given Rect, so later changes to
 * the caller's Rect do not affect the event. toJson writes the type as its enum ordinal, pressed
 * as 1 or 0, and bounds as left, top, width and height.
 */
package com.appsee;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GestureEvent implements JsonConvertible {
    private GestureType type;
    private boolean pressed;
    private List<Short> pointerIds;
    private long startTime;
    private long endTime;
    private Rect bounds;
    private int source;

	public GestureEvent(GestureType type, boolean pressed, short[] pointerIds, long startTime, long endTime, Rect bounds, int source) {
        this.type = type;
        this.pressed = pressed;
        this.startTime = startTime;
        this.endTime = endTime;
        setBounds(bounds);
        this.source = source;

        // A null or empty array leaves pointerIds null, not an empty list.
        if (pointerIds != null && pointerIds.length > 0) {
            this.pointerIds = new ArrayList<Short>(pointerIds.length);
            for (short id : pointerIds) {
                this.pointerIds.add(Short.valueOf(id));
            }
        }
    }

    /**
     * Example: Rect(10, 20, 110, 70) gives left 10, top 20, width 100 and height 50. It returns
     * null when there are no bounds.
     */
    private JSONObject boundsToJson() throws JSONException {
        JSONObject obj = null;
        if (this.bounds != null) {
            obj = new JSONObject();
            obj.put(SessionIdStore.unscramble(""), this.bounds.left);
            obj.put(TapDetector.unscramble(""), this.bounds.top);
            obj.put(SessionIdStore.unscramble(""), bounds.right - bounds.left);
            obj.put(TapDetector.unscramble(""), bounds.bottom - bounds.top);
        }

        return obj;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // The ordinal follows GestureType's declaration order, so reordering that enum changes the
        // emitted numbers.
        json.put(SessionIdStore.unscramble(""), this.type.ordinal());
        json.put(TapDetector.unscramble(""), this.pressed ? 1 : 0);
        json.put(SessionIdStore.unscramble(""), this.startTime);
        json.put(TapDetector.unscramble(""), this.endTime);
        // Pointer slots are written only when at least one is present.
        if (pointerIds != null && !this.pointerIds.isEmpty()) {
            json.put(SessionIdStore.unscramble(""), new JSONArray(this.pointerIds));
        }
        // A null result removes the key under org.json rules, so events without bounds omit the
        // field.
        json.put(TapDetector.unscramble(""), boundsToJson());

        return json;
    }

    public void setType(GestureType type) {
        this.type = type;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * After this, getPointerIds returns null and toJson omits the pointer field.
     */
    public void clearPointers() {
        this.pointerIds = null;
    }

    public GestureType getType() {
        return this.type;
    }

    public boolean isPressed() {
        return this.pressed;
    }

    public List<Short> getPointerIds() {
        return this.pointerIds;
    }

    /**
     * Only press and hold count as a finger still down.
     */
    public boolean isPointerDown() {
        return this.type == GestureType.PRESS || this.type == GestureType.HOLD;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds != null ? new Rect(bounds) : null;
    }

    /**
     * Returns the stored copy itself, so a caller that modifies it changes this event.
     */
    public Rect getBounds() {
        return this.bounds;
    }

    public void setSource(int target) {
        this.source = target;
    }

    public int getSource() {
        return this.source;
    }

    /**
     * Only scroll, swipe, fling and drag count as scrolling types.
     */
    public boolean isScrollable() {
        return (this.type == GestureType.SCROLL || this.type == GestureType.SWIPE || this.type == GestureType.FLING || this.type == GestureType.DRAG);
    }
}
