// Stands in for the repackaged Bluetooth UUID helper: expands 16-, 32- and 128-bit UUIDs of advertisements.
package com.estimote.coresdk.repackaged.android_21;

import android.os.ParcelUuid;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public final class BluetoothUuid {
    public static final ParcelUuid BASE_UUID = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

    private BluetoothUuid() {}

    /** Parses a little-endian UUID of 2, 4 or 16 bytes as it stands in advertisement data. */
    public static ParcelUuid parseUuidFrom(byte[] uuidBytes) {
        if (uuidBytes == null) throw new IllegalArgumentException("uuidBytes cannot be null");
        int length = uuidBytes.length;
        if (length != 2 && length != 4 && length != 16) {
            throw new IllegalArgumentException("uuidBytes length invalid - " + length);
        }
        if (length == 16) {
            ByteBuffer buf = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
            long lsb = buf.getLong(0);
            long msb = buf.getLong(8);
            return new ParcelUuid(new UUID(msb, lsb));
        }
        long shortUuid = (uuidBytes[0] & 0xFF) | ((uuidBytes[1] & 0xFF) << 8);
        if (length == 4) {
            shortUuid |= ((long) (uuidBytes[2] & 0xFF) << 16) | ((long) (uuidBytes[3] & 0xFF) << 24);
        }
        long msb = BASE_UUID.getUuid().getMostSignificantBits() + (shortUuid << 32);
        return new ParcelUuid(new UUID(msb, BASE_UUID.getUuid().getLeastSignificantBits()));
    }
}
