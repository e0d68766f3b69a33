// Stands in for the core SDK's raw Eddystone-EID frame before the EID is resolved.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;

public class EddystoneEIDFrame {
    public final MacAddress macAddress;
    public final int calibratedTxPower;
    public final int rssi;
    public final ByteString eid;

    public EddystoneEIDFrame(MacAddress macAddress, int calibratedTxPower, int rssi, ByteString eid) {
        this.macAddress = macAddress;
        this.calibratedTxPower = calibratedTxPower;
        this.rssi = rssi;
        this.eid = eid;
    }

    @Override public boolean equals(Object o) {
        return o instanceof EddystoneEIDFrame && eid.equals(((EddystoneEIDFrame) o).eid)
                && macAddress.equals(((EddystoneEIDFrame) o).macAddress);
    }

    @Override public int hashCode() {
        return 31 * macAddress.hashCode() + eid.hashCode();
    }
}
