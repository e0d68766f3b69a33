// Stand-in for the Appsee SDK's PerfTimer: a named stopwatch of the screen recorder.
package com.appsee;

class PerfTimer extends TimerStats {
    PerfTimer(String name) {
        super(name);
    }

    // its string literals arrive blanked, so nothing is decoded
    static String decode(String str) {
        return str;
    }

    void report() {
        log();
    }
}
