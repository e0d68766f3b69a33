// Stands in for the core SDK's Estimote Location packet: device id, RSSI, tx power, channel and time seen.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.DeviceId;
import java.util.Date;

public class EstimoteLocation {
    public final DeviceId id;
    public final int rssi;
    public final int txPower;
    public final int channel;
    public final Date timestamp;

    public EstimoteLocation(DeviceId id, int rssi, int txPower, int channel, Date timestamp) {
        this.id = id;
        this.rssi = rssi;
        this.txPower = txPower;
        this.channel = channel;
        this.timestamp = timestamp;
    }

    @Override public String toString() {
        return "EstimoteLocation{id=" + id + ", rssi=" + rssi + ", txPower=" + txPower + ", channel=" + channel + '}';
    }
}
