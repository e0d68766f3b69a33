// Stand-in for the Appsee SDK's FrameRequest: a frame waiting to be encoded, with its time, rotation and masked regions.
package com.appsee;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FrameRequest {
    private long timestamp;
    private Rotation rotation;
    private CanvasBuffer frame;
    private final List<Rect> dirtyRects = new ArrayList<Rect>();

    long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long value) {
        timestamp = value;
    }

    Rotation getRotation() {
        return rotation;
    }

    void setRotation(Rotation value) {
        rotation = value;
    }

    CanvasBuffer getFrame() {
        return frame;
    }

    void setFrame(CanvasBuffer value) {
        frame = value;
    }

    List<Rect> getDirtyRects() {
        return dirtyRects;
    }

    void setDirtyRegions(Map<View, Rect> regions) {
        dirtyRects.clear();
        for (Rect rect : regions.values()) dirtyRects.add(new Rect(rect));
    }
}
