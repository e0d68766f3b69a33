// Stands in for the management SDK's write of the secure-UUID switch (a device): it fails, no device answers.
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

public class SecureUUIDWriteHandler implements CustomWriteHandler<Boolean> {
    @Override public void write(DeviceConnectionInternal deviceConnection, PropertyDescriptor<Boolean> propertyDescriptor,
                                Boolean value, CustomWriteHandlerCallback callback) {
        callback.onFailure(new DeviceConnectionException("Bluetooth connections to devices are not available"));
    }
}
