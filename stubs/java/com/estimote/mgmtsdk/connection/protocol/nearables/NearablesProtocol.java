// Stands in for the management SDK's nearable GATT protocol (a device): it offers no property, every request fails.
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.bluetooth.BluetoothGattService;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import java.util.List;

public class NearablesProtocol implements Protocol<Object> {
    @Override public boolean processServices(BlueRock blueRock, List<BluetoothGattService> services) { return false; }

    @Override public void onDisconnected(BlueRock blueRock) {}

    @Override public boolean isAvailable(PropertyId<Object> propertyId) { return false; }

    @Override public void readProperty(BlueRock blueRock, PropertyId<Object> propertyId, ReadCallback callback) {
        callback.onFailure(new DeviceConnectionException("Bluetooth connections to devices are not available"));
    }

    @Override public void writeProperty(BlueRock blueRock, PropertyId<Object> propertyId, byte[] data, WriteCallback callback) {
        callback.onFailure(new DeviceConnectionException("Bluetooth connections to devices are not available"));
    }

    @Override public void setPropertyListener(BlueRock blueRock, PropertyId<Object> propertyId, ReadCallback callback) {}

    @Override public void removePropertyListener(BlueRock blueRock, PropertyId<Object> propertyId) {}
}
