// Stands in for the core SDK's scan duty cycle: how long to scan, then how long to wait.
package com.estimote.coresdk.scanning.scheduling;

public class ScanPeriodData {
    public final long scanPeriodMillis;
    public final long waitTimeMillis;

    public ScanPeriodData(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }
}
