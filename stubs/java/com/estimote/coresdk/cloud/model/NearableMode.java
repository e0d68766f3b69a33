// Stands in for the core SDK's nearable broadcasting modes, each with its cloud text.
package com.estimote.coresdk.cloud.model;

public enum NearableMode {
    NEARABLE("nearable"),
    IBEACON("ibeacon"),
    EDDYSTONE_URL("eddystone_url");

    public final String text;

    NearableMode(String text) {
        this.text = text;
    }
}
