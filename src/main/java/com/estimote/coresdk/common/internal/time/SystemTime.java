package com.estimote.coresdk.common.internal.time;

import android.os.SystemClock;

public class SystemTime {

    /**
     * Returns the number of milliseconds since January 1, 1970, midnight UTC.
     *
     * @return current epoch time, as number of milliseconds since January 1, 1970, midnight UTC.
     */
    public long getCurrentEpochTime() {
        // Follows wall-clock changes, so use it for timestamps, not for measuring intervals.
        return System.currentTimeMillis();
    }

    /**
     * Returns milliseconds since boot, including time spent in sleep.
     *
     * @return elapsed milliseconds since boot.
     */
    public long getElapsedRealtime() {
        // Monotonic and keeps counting through deep sleep, so it suits measuring intervals.
        return SystemClock.elapsedRealtime();
    }
}
