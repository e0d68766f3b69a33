// Stands in for the core SDK's queued GATT request, run one at a time on the connection.
package com.estimote.coresdk.connection.gatt;

import android.bluetooth.BluetoothGatt;

public interface GattOperation {
    void execute(BluetoothGatt gatt);
}
