/*
 * Property protocol spoken over a BlueRock connection, generic in the property id type. It
 * inspects the discovered GATT services, then reads, writes and subscribes to properties by id.
 * Reads report raw bytes, and writes report a set of packet status types.
 */
package com.estimote.mgmtsdk.connection.protocol;

import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.List;
import java.util.Set;

public interface Protocol<T> {

    boolean processServices(BlueRock blueRock, List<BluetoothGattService> services);
    void onDisconnected(BlueRock blueRock);
    boolean isAvailable(PropertyId<T> propertyId);
    void readProperty(BlueRock blueRock, PropertyId<T> propertyId, ReadCallback callback);
    void writeProperty(BlueRock blueRock, PropertyId<T> propertyId, byte[] data, WriteCallback callback);
    void setPropertyListener(BlueRock blueRock, PropertyId<T> propertyId, ReadCallback callback);
    void removePropertyListener(BlueRock blueRock, PropertyId<T> propertyId);

    interface ReadCallback {
        void onSuccess(byte[] data);
        void onFailure(DeviceConnectionException failure);
    }

    interface WriteCallback {
        /**
         * When several writes are merged by CompoundWriteCallback, only the last result's statuses
         * arrive here.
         */
        void onSuccess(Set<Packet.StatusType> statuses);
        void onFailure(DeviceConnectionException failure);
    }

}
