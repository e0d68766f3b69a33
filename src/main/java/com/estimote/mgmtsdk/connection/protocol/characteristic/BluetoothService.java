/*
 * Abstract base whose subclasses take a GATT characteristic through update;
 * isCharacteristicReadable holds only when both the characteristic and its value are non-null.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;

@TargetApi(18)
abstract class BluetoothService {

    abstract void update(BluetoothGattCharacteristic characteristic);

    protected boolean isCharacteristicReadable(BluetoothGattCharacteristic characteristic) {
        return characteristic != null && characteristic.getValue() != null;
    }

}
