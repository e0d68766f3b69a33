// Stands in for the core SDK's characteristic read: starts it and reports the result to its callback.
package com.estimote.coresdk.connection.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import com.estimote.coresdk.connection.bluerock.BlueRock;

public class GattCharacteristicReadOperation implements GattOperation {
    private final BluetoothGattCharacteristic characteristic;
    private final BlueRock.OperationCallback<BluetoothGattCharacteristic> callback;

    public GattCharacteristicReadOperation(BluetoothGattCharacteristic characteristic,
                                           BlueRock.OperationCallback<BluetoothGattCharacteristic> callback) {
        this.characteristic = characteristic;
        this.callback = callback;
    }

    @Override public void execute(BluetoothGatt gatt) {
        if (!gatt.readCharacteristic(characteristic)) {
            callback.onFailure(GattError.GATT_FAILURE, GattError.GATT_FAILURE.status);
        }
    }

    public void onRead(BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(characteristic);
        } else {
            callback.onFailure(GattError.getGettError(status), status);
        }
    }
}
