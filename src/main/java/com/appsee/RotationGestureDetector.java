/*
 * Tracks a two-finger touch sequence and, when the final finger lifts, reports a rotation above 30
 * degrees and a pinch above 40 dp. The first finger down becomes the primary and the next one the
 * secondary, and both positions are recorded at that moment. When either tracked finger lifts,
 * both positions are recorded again and their pointer slots are resolved through TouchTracker. The
 * final ACTION_UP compares the two snapshots. onTouch never consumes the event.
 */
package com.appsee;

import android.view.MotionEvent;

class RotationGestureDetector {
	private static final int NO_POINTER = -1;
	private RotationGestureListener listener;
	private int primaryPointerId;
	private int secondaryPointerId;
	private float pointer2StartX;
	private float pointer2StartY;
	private float pointer1StartX;
	private float pointer1StartY;
	private float pointer1EndX;
	private float pointer1EndY;
	private float pointer2EndX;
	private float pointer2EndY;
	private short[] pointerIds;
	private boolean gestureEnded;

	public boolean onTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new sequence clears any earlier result so a lone tap reports nothing.
				gestureEnded = false;
				primaryPointerId = event.getPointerId(event.getActionIndex());
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the first extra finger is tracked. Further fingers are ignored while a
				// secondary is set.
				if ((secondaryPointerId == NO_POINTER) && (primaryPointerId != NO_POINTER)) {
					secondaryPointerId = event.getPointerId(event.getActionIndex());
					// The start fields are crossed: pointer2Start holds the primary and
					// pointer1Start the secondary. The calls below pass them so both snapshots
					// measure the same primary-to-secondary vector.
					pointer2StartX = event.getX(event.findPointerIndex(primaryPointerId));
					pointer2StartY = event.getY(event.findPointerIndex(primaryPointerId));

					pointer1StartX = event.getX(event.findPointerIndex(secondaryPointerId));
					pointer1StartY = event.getY(event.findPointerIndex(secondaryPointerId));
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int pointerId = event.getPointerId(event.getActionIndex());
				// Lifting either tracked finger freezes the end positions. Both ids are then
				// cleared, so later pointer-up events leave the result untouched.
				if (pointerId == primaryPointerId || (pointerId == secondaryPointerId && secondaryPointerId != NO_POINTER)) {
					pointerIds = new short[] { TouchTracker.getInstance().getPointerSlot(primaryPointerId), TouchTracker.getInstance().getPointerSlot(secondaryPointerId) };
					gestureEnded = true;
					pointer1EndX = event.getX(event.findPointerIndex(primaryPointerId));
					pointer1EndY = event.getY(event.findPointerIndex(primaryPointerId));

					pointer2EndX = event.getX(event.findPointerIndex(secondaryPointerId));
					pointer2EndY = event.getY(event.findPointerIndex(secondaryPointerId));

					primaryPointerId = NO_POINTER;
					secondaryPointerId = NO_POINTER;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (gestureEnded) {
                    // End separation minus start separation, positive when spreading. Example:
                    // fingers 100 px apart ending 250 px apart give 150 px, converted to dp before
                    // the threshold check.
                    int pinchDiffPx = distance(pointer1EndX, pointer1EndY, pointer2EndX, pointer2EndY) - distance(pointer2StartX, pointer2StartY, pointer1StartX, pointer1StartY);
					float angleDiff = angleBetween(pointer1StartX, pointer1StartY, pointer2StartX, pointer2StartY, pointer2EndX, pointer2EndY, pointer1EndX, pointer1EndY);
					int distance = (int) DeviceInfo.pxToDp(pinchDiffPx);

					if (listener != null) {
						// Rotation and pinch are checked independently, so one sequence can report
						// both.
						if (Math.abs(angleDiff) > 30) {
							listener.onRotate(angleDiff, pointerIds, event);
						}
						if (Math.abs(distance) > 40) {
							listener.onPinch(distance, pointerIds, event);
						}
					}
				}
				// Clearing the primary ends tracking for this sequence, so the next ACTION_DOWN
				// starts fresh.
				primaryPointerId = NO_POINTER;
		}

		return false;
	}

	/**
	 * Euclidean distance truncated to whole pixels.
	 */
	private int distance(float x1, float y1, float x2, float y2) {
		return (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * Difference between the start and end directions, in degrees, wrapped to the range -180 to
	 * 180. Example: a start of 170 and an end of -170 give 340, which wraps to -20.
	 */
	private float angleBetween(float startX1, float startY1, float startX2, float startY2, float endX1, float endY1, float endX2, float endY2) {
		float angle1 = (float) Math.atan2(startY1 - startY2, startX1 - startX2);
		float angle2 = (float) Math.atan2(endY1 - endY2, endX1 - endX2);
		float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
		if (angle < -180.f) angle += 360.0f;
		if (angle > 180.f) angle -= 360.0f;
		return angle;
	}

	public RotationGestureDetector(RotationGestureListener listener) {
		this.listener = listener;
		primaryPointerId = NO_POINTER;
		secondaryPointerId = NO_POINTER;
	}
}
