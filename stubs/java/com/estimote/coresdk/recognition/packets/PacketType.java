// Stands in for the core SDK's kinds of tracked packets, each with its text key.
package com.estimote.coresdk.recognition.packets;

public enum PacketType {
    CONFIGURABLE_DEVICE("configurable_device"),
    EDDYSTONE_UID("eddystone_uid"),
    EDDYSTONE_URL("eddystone_url"),
    EDDYSTONE_EID("eddystone_eid"),
    EDDYSTONE_TELEMETRY("eddystone_telemetry"),
    EDDYSTONE_GENERAL("eddystone_general"),
    ESTIMOTE_TELEMETRY("estimote_telemetry");

    public final String text;

    PacketType(String text) {
        this.text = text;
    }
}
