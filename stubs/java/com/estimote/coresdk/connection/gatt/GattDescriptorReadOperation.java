// Stands in for the core SDK's descriptor read: starts it and reports the result to its callback.
package com.estimote.coresdk.connection.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import com.estimote.coresdk.connection.bluerock.BlueRock;

public class GattDescriptorReadOperation implements GattOperation {
    private final BluetoothGattDescriptor descriptor;
    private final BlueRock.OperationCallback<BluetoothGattDescriptor> callback;

    public GattDescriptorReadOperation(BluetoothGattDescriptor descriptor,
                                       BlueRock.OperationCallback<BluetoothGattDescriptor> callback) {
        this.descriptor = descriptor;
        this.callback = callback;
    }

    @Override public void execute(BluetoothGatt gatt) {
        if (!gatt.readDescriptor(descriptor)) {
            callback.onFailure(GattError.GATT_FAILURE, GattError.GATT_FAILURE.status);
        }
    }

    public void onRead(BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(descriptor);
        } else {
            callback.onFailure(GattError.getGettError(status), status);
        }
    }
}
