/*
 * Pool of canvas buffers that all share one size. pooledFrames holds every buffer the pool owns,
 * and visibleFrames holds the ones free to hand out. obtain takes a free buffer, and recycle
 * clears it to black, unlocks it and returns it. release closes the pool, so obtain and recycle do
 * nothing until resize reopens it. resize either rebuilds for new dimensions or, at the same size,
 * frees every owned buffer and grows or shrinks to the target count.
 */
package com.appsee;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

class FramePool {
    /**
     * Buffers currently free to hand out through obtain.
     */
    private final List<CanvasBuffer> visibleFrames;
    /**
     * Every buffer the pool allocated and still owns, used to refill the free list and to recycle
     * everything.
     */
    private final List<CanvasBuffer> pooledFrames;

    private int width;
    private int height;
    /**
     * Set by release. It makes obtain return null and recycle ignore frames until init or resize
     * clears it.
     */
    private boolean released;
    /**
     * Count of allocated buffers not yet removed, kept equal to pooledFrames' size by allocate,
     * the shrink loop and clearAll.
     */
    private int recordedCount;

    public synchronized void resize(int targetCount, int newWidth, int newHeight) {
        // New dimensions make every existing buffer the wrong size, so all are recycled and a
        // fresh set is allocated.
        if (newWidth != this.width || newHeight != this.height) {
            //size changed, rebuild the pool
            AppseeLog.log(1, ErrorLogger.xorDecode(""));
            clearAll();
            init(targetCount, newWidth, newHeight);
        } else {
            //just release the buffers and update the size
            this.visibleFrames.clear();
            this.released = false;
            // At the same size, every owned buffer becomes free again, including ones still
            // checked out.
            this.visibleFrames.addAll(this.pooledFrames);
            if (targetCount != this.recordedCount) {
                //need to add or remove frames
                if (targetCount > this.recordedCount) {
                    //allocate more frames
                    int framesCount = targetCount - this.recordedCount;
                    AppseeLog.logFormatted(1, ClassAvailabilityMap.xorDecode(""), framesCount);
                    for (int i = 0; i < framesCount; i++) {
                        allocate(this.width, this.height);
                    }
                } else {
                    //need to remove excessive frames
                    int framesCount = this.recordedCount - targetCount;
                    AppseeLog.logFormatted(1, ErrorLogger.xorDecode(""), framesCount);
                    // Removes the first framesCount free entries, walking backward so removing
                    // index i does not shift entries still to visit. Example: 5 owned with target
                    // 3 removes entries 1 then 0. The free list was just refilled with all owned
                    // buffers, so these indices exist.
                    for (int i = framesCount - 1; i >= 0; i--) {
                        CanvasBuffer frame = this.visibleFrames.get(i);
                        this.visibleFrames.remove(frame);
                        this.pooledFrames.remove(frame);
                        frame.recycle();
                        this.recordedCount--;
                    }
                }
            }
        }
    }

    /**
     * After this the pool owns nothing and stays released, so init must follow before it is
     * usable.
     */
    private synchronized void clearAll() {
        release();
        for (int i = 0; i < this.pooledFrames.size(); i++) {
            this.pooledFrames.get(i).recycle();
        }
        this.pooledFrames.clear();
        this.recordedCount = 0;
    }

    public synchronized void release() {
        // The released check limits the warning to the first release. Afterwards visibleFrames is
        // empty, so a repeated call would otherwise log every time.
        if (this.recordedCount != this.visibleFrames.size() && !this.released) {
            //some of the buffers are still in use
            AppseeLog.log(1, ClassAvailabilityMap.xorDecode(""));
        }

        this.visibleFrames.clear();
        this.released = true;
    }

    /**
     * Counters are reset before allocating, so recordedCount ends equal to framesCount when called
     * with no owned buffers, as in the constructor and after clearAll.
     */
    private synchronized void init(int framesCount, int newWidth, int newHeight) {
        this.recordedCount = 0;
        this.released = false;
        this.width = newWidth;
        this.height = newHeight;

        for (int i = 0; i < framesCount; i++) {
            allocate(this.width, this.height);
        }
    }

    public synchronized void recycle(CanvasBuffer frame) {
        // After release, returned frames are neither cleared nor put back in the free list.
        if (frame != null && !this.released) {
            //we are ok to allow the object to be reused
            //clean up the color
            frame.getCanvas().drawColor(Color.BLACK);
            //unlock the object before returning it to the pool
            frame.unlock();
            // Keeps a frame returned twice from being listed twice and handed out to two callers.
            if (!this.visibleFrames.contains(frame)) {
                this.visibleFrames.add(frame);
            }
        }
    }

    private synchronized void allocate(int width, int height) {
        CanvasBuffer frame = new CanvasBuffer(width, height);
        this.visibleFrames.add(frame);
        this.pooledFrames.add(frame);
        recordedCount++;
    }

    /**
     * Hands out buffers from the head of the free list. It logs and returns null when the pool is
     * released or empty, so callers must handle null.
     */
    public synchronized CanvasBuffer obtain() throws Exception {
        CanvasBuffer frame = null;
        if (this.released) {
            AppseeLog.log(2, ErrorLogger.xorDecode(""));
        } else if (this.visibleFrames.isEmpty()) {
            AppseeLog.log(2, ClassAvailabilityMap.xorDecode(""));
        } else {
            frame = this.visibleFrames.remove(0);
        }
        return frame;
    }

    public FramePool(int count, int width, int height) {
        this.visibleFrames = new ArrayList();
        this.pooledFrames = new ArrayList();
        this.released = false;
        init(count, width, height);
    }

    /**
     * Adds one buffer at the current size, growing both lists and recordedCount. It is not gated
     * by the released flag.
     */
    public void refill() {
        allocate(this.width, this.height);
    }

    /**
     * Applies XOR to each character with one of two fixed characters, alternating from the last
     * character backward. For a length-3 string, indices 2 and 0 use the first character and index
     * 1 the second. The output has the same length as the input.
     */
    public static String decodeString(String str) {
        char[] arr = new char[str.length()];
        int i = arr.length - 1;
        while (i >= 0) {
            int i2 = i - 1;
            arr[i] = (char) (str.charAt(i) ^ 's');
            if (i2 < 0) {
                break;
            }
            i = i2 - 1;
            arr[i2] = (char) (str.charAt(i2) ^ 'G');
        }
        return new String(arr);
    }
}
