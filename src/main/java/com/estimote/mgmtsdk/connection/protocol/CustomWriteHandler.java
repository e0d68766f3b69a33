/*
 * Contract for writing one typed property value through custom logic on an internal device
 * connection. The nested callback reports completion: it carries nothing on success and an
 * exception on failure.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

public interface CustomWriteHandler<T> {

    void write(DeviceConnectionInternal deviceConnection, PropertyDescriptor<T> propertyDescriptor, final T value, final CustomWriteHandlerCallback callback);

    interface CustomWriteHandlerCallback {
        void onSuccess();
        void onFailure(DeviceConnectionException failure);
    }

}
