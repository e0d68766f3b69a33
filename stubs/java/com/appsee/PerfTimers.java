// Stand-in for the Appsee SDK's PerfTimers: hands out the screen recorder's stopwatches.
package com.appsee;

class PerfTimers {
    private static PerfTimers instance;

    static synchronized PerfTimers getInstance() {
        if (instance == null) instance = new PerfTimers();
        return instance;
    }

    PerfTimer getTimer(String name) {
        return new PerfTimer(name);
    }

    private PerfTimers() {
    }
}
