// Stands in for the core SDK's amount of time in a unit.
package com.estimote.coresdk.recognition.utils;

import java.util.concurrent.TimeUnit;

public class Duration {
    public final TimeUnit unit;
    public final long value;

    public Duration(TimeUnit unit, long value) {
        this.unit = unit;
        this.value = value;
    }

    @Override public String toString() {
        return value + " " + unit;
    }
}
