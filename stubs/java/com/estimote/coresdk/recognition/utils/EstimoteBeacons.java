// Stands in for the core SDK's well-known beacon UUIDs (values chosen here) and the secure-UUID test.
package com.estimote.coresdk.recognition.utils;

import com.estimote.coresdk.recognition.packets.Beacon;
import java.util.UUID;

public final class EstimoteBeacons {
    private EstimoteBeacons() {}

    /** UUID that beacons in bootloader mode are reported with. */
    public static final UUID ESTIMOTE_PROXIMITY_UUID = UUID.fromString("b9400000-f5f8-466e-aff9-25556b57fe6d");

    /** UUID that beacons broadcasting a secure (rotating) identity advertise. */
    public static final UUID ESTIMOTE_SECURE_UUID = UUID.fromString("b9400001-f5f8-466e-aff9-25556b57fe6d");

    public static boolean isSecureUUID(Beacon beacon) {
        return beacon != null && ESTIMOTE_SECURE_UUID.equals(beacon.getProximityUUID());
    }
}
