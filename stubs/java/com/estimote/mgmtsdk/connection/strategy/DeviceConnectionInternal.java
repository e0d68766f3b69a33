// Stands in for the management SDK's connection view used by protocol handlers (property reads and writes).
package com.estimote.mgmtsdk.connection.strategy;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

public interface DeviceConnectionInternal {
    ConfigurableDevice getDevice();

    void readProperty(PropertyId<?> propertyId, Protocol.ReadCallback callback);

    void writeProperty(PropertyId<?> propertyId, byte[] data, Protocol.WriteCallback callback);

    void reauthorizeDevice(DeviceConnectionCallback callback);
}
