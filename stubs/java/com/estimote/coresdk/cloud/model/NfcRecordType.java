// Stands in for the core SDK's kinds of NFC records, read from and written as their cloud text.
package com.estimote.coresdk.cloud.model;

public enum NfcRecordType {
    URI("uri"),
    ANDROID_PACKAGE("android_package"),
    UNKNOWN("unknown");

    private final String text;

    NfcRecordType(String text) {
        this.text = text;
    }

    public static NfcRecordType fromString(String text) {
        for (NfcRecordType value : values()) {
            if (value.text.equalsIgnoreCase(text)) return value;
        }
        return UNKNOWN;
    }

    @Override public String toString() {
        return text;
    }
}
