// Stands in for the core SDK's analytics event types, read from and written as their cloud text.
package com.estimote.coresdk.cloud.model;

public enum EventType {
    ENTER("enter"),
    EXIT("exit"),
    UNKNOWN("unknown");

    private final String text;

    EventType(String text) {
        this.text = text;
    }

    public static EventType fromString(String text) {
        for (EventType value : values()) {
            if (value.text.equalsIgnoreCase(text)) return value;
        }
        return UNKNOWN;
    }

    @Override public String toString() {
        return text;
    }
}
