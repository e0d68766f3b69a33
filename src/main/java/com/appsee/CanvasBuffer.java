package com.appsee;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class CanvasBuffer {

    private Canvas canvas;
    private Bitmap bitmap;

    private boolean recycleRequested = false;
    private boolean locked = false;

    // returns cached canvas
    synchronized public Canvas getCanvas() {
        return canvas;
    }

    // returns shared bitmap
    synchronized public Bitmap getBitmap() {
        return bitmap;
    }

    // locks the workset
    synchronized public void lock() {
        
        if (locked) {
            throw new RuntimeException(ClassAvailabilityMap.xorDecode(""));
        }

        if (recycleRequested) {
            throw new RuntimeException(TouchTracker.xorDecode(""));
        }

        locked = true;
    }

    // returns true if successful; false if already locked/recycle requested
    synchronized public boolean tryLock() {

        if (!locked && !recycleRequested) {
            locked = true;
            return true;
        }       

        return false;
    }

    // recycles the bitmap immediately
    synchronized private void releaseBitmap() {
        
        if (bitmap != null) {
            bitmap.recycle();
        }
        
        bitmap = null;
        canvas = null;
    }

    // unlocks the workset
    synchronized public void unlock() {

        locked = false;

        if (recycleRequested) {
            releaseBitmap();
        }
    }

    // creates Canvas buffer
    public CanvasBuffer(int width, int height) {                
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);        
    }

    // recycles immediately if not locked; otherwise, wait for unlock
    synchronized public void recycle() {

        recycleRequested = true;

        if (!locked) {
            releaseBitmap();
        }
    }        
}
