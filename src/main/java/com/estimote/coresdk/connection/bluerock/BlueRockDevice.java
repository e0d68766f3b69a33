/*
 * Resolves a Bluetooth device from a MAC address once, through the system adapter, and opens GATT
 * connections to it, asking for the LE transport on Android M and later.
 */
package com.estimote.coresdk.connection.bluerock;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.recognition.utils.MacAddress;

/**
 * Wrapper around android.bluetooth.BluetoothDevice used for opening Gatt connections.
 */
@TargetApi(18) public class BlueRockDevice {

    /**
     * Read directly by same-package code, such as the connection-state check in BlueRock.
     */
    final BluetoothDevice bluetoothDevice;

    public BlueRockDevice(Context context, MacAddress macAddress) {
        bluetoothDevice = deviceFromMacAddress(context, macAddress);
    }

    public BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        // The overload taking a transport exists only from API 23; older versions use the
        // three-argument call with no transport given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return bluetoothDevice.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        }
        return bluetoothDevice.connectGatt(context, autoConnect, callback);
    }


    /**
     * Called from the constructor, so a subclass override runs before the subclass's own fields
     * are set.
     */
    protected BluetoothDevice deviceFromMacAddress(Context context, MacAddress macAddress) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        // getRemoteDevice throws IllegalArgumentException for an invalid address string, which
        // makes construction fail.
        return adapter.getRemoteDevice(macAddress.toStandardString());
    }
}
