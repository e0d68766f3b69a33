// Stands in for the core SDK's iBeacon packet: proximity UUID, major, minor, measured power, RSSI and when it was seen.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.MacAddress;
import java.util.Date;
import java.util.UUID;

public class Beacon {
    private final UUID proximityUUID;
    private final MacAddress macAddress;
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;
    private final Date timestamp;

    public Beacon(UUID proximityUUID, MacAddress macAddress, int major, int minor, int measuredPower, int rssi,
                  Date timestamp) {
        this.proximityUUID = proximityUUID;
        this.macAddress = macAddress;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    public UUID getProximityUUID() { return proximityUUID; }

    public MacAddress getMacAddress() { return macAddress; }

    public int getMajor() { return major; }

    public int getMinor() { return minor; }

    public int getMeasuredPower() { return measuredPower; }

    public int getRssi() { return rssi; }

    public Date getTimestamp() { return timestamp; }

    @Override public String toString() {
        return "Beacon{proximityUUID=" + proximityUUID + ", macAddress=" + macAddress + ", major=" + major
                + ", minor=" + minor + ", measuredPower=" + measuredPower + ", rssi=" + rssi + '}';
    }
}
