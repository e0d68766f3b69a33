// Stands in for the core SDK's characteristic write, with or without the device's acknowledgement.
package com.estimote.coresdk.connection.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import com.estimote.coresdk.connection.bluerock.BlueRock;

public class GattCharacteristicWriteOperation implements GattOperation {
    private final BluetoothGattCharacteristic characteristic;
    private final BlueRock.OperationCallback<BluetoothGattCharacteristic> callback;
    private final boolean withoutResponse;
    private final byte[] value;

    public GattCharacteristicWriteOperation(BluetoothGattCharacteristic characteristic,
                                            BlueRock.OperationCallback<BluetoothGattCharacteristic> callback,
                                            boolean withoutResponse, byte[] value) {
        this.characteristic = characteristic;
        this.callback = callback;
        this.withoutResponse = withoutResponse;
        this.value = value;
    }

    @Override public void execute(BluetoothGatt gatt) {
        characteristic.setWriteType(withoutResponse
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            callback.onFailure(GattError.GATT_FAILURE, GattError.GATT_FAILURE.status);
        }
    }

    public void onWrite(BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(characteristic);
        } else {
            callback.onFailure(GattError.getGettError(status), status);
        }
    }
}
