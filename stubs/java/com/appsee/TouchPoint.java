// Stand-in for the Appsee SDK's TouchPoint: where and when a pointer went down.
package com.appsee;

class TouchPoint {
    final TapDetector owner;
    final float x;
    final float y;
    final long time;

    TouchPoint(TapDetector owner, float x, float y, long time) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
