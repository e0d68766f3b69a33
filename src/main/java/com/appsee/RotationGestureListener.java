package com.appsee;

import android.view.MotionEvent;

interface RotationGestureListener {
	public void onIntTouch(int gesture, short[] val, MotionEvent event);
	
	public void onFloatTouch(float gesture, short[] val, MotionEvent event);
}
