// Stands in for the core SDK's descriptor write (turning notifications or indications on and off).
package com.estimote.coresdk.connection.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public class GattDescriptorWriteOperation implements GattOperation {
    private final BluetoothGattDescriptor descriptor;
    private final byte[] value;

    public GattDescriptorWriteOperation(BluetoothGattDescriptor descriptor, byte[] value) {
        this.descriptor = descriptor;
        this.value = value;
    }

    @Override public void execute(BluetoothGatt gatt) {
        descriptor.setValue(value);
        gatt.writeDescriptor(descriptor);
    }
}
