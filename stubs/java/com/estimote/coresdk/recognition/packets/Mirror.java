// Stands in for the core SDK's Mirror packet.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import java.util.Date;

public class Mirror {
    public final DeviceId deviceId;
    public final MacAddress macAddress;
    public final int rssi;
    public final int calibratedPower;
    public final boolean isSecureMode;
    public final Date timestamp;

    public Mirror(DeviceId deviceId, MacAddress macAddress, int rssi, int calibratedPower, boolean isSecureMode,
                  Date timestamp) {
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.calibratedPower = calibratedPower;
        this.isSecureMode = isSecureMode;
        this.timestamp = timestamp;
    }
}
