/*
 * Receives pinch distances and rotation angles, with the pointer ids and the triggering event.
 */
package com.appsee;

import android.view.MotionEvent;

interface RotationGestureListener {
	public void onPinch(int distance, short[] pointerIds, MotionEvent event);
	
	public void onRotate(float angle, short[] pointerIds, MotionEvent event);
}
