// Stand-in for the Appsee SDK's TimerStats: a named stopwatch that sums the time of its runs.
package com.appsee;

import android.os.SystemClock;

class TimerStats {
    private final String name;
    private long startedAt = -1;
    private long total;
    private int runs;

    TimerStats(String name) {
        this.name = name;
    }

    // its string literals arrive blanked, so nothing is decoded
    static String decode(String str) {
        return str;
    }

    static String decodeString(String str) {
        return str;
    }

    synchronized void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    synchronized void stop() {
        if (startedAt < 0) return;
        total += SystemClock.elapsedRealtime() - startedAt;
        runs++;
        startedAt = -1;
    }

    synchronized void reset() {
        startedAt = -1;
        total = 0;
        runs = 0;
    }

    synchronized void log() {
        if (runs > 0) AppseeLog.log(0, name + ' ' + total + '/' + runs);
    }
}
