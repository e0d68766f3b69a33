// Stands in for the core SDK's MTU request.
package com.estimote.coresdk.connection.gatt;

import android.bluetooth.BluetoothGatt;
import com.estimote.coresdk.connection.bluerock.BlueRock;

public class GattRequestMtuOperation implements GattOperation {
    private final int mtu;
    private final BlueRock.MtuCallback callback;

    public GattRequestMtuOperation(int mtu, BlueRock.MtuCallback callback) {
        this.mtu = mtu;
        this.callback = callback;
    }

    @Override public void execute(BluetoothGatt gatt) {
        if (!gatt.requestMtu(mtu) && callback != null) {
            callback.onFailure(mtu);
        }
    }

    public void onMtuChanged(int mtu, int status) {
        if (callback == null) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(mtu);
        } else {
            callback.onFailure(mtu);
        }
    }
}
