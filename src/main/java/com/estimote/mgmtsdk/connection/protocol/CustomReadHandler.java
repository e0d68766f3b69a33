/*
 * Contract for reading one typed property through custom logic on an internal device connection,
 * with the value or error delivered to a SettingCallback.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

public interface CustomReadHandler<T> {

    void read(DeviceConnectionInternal deviceConnection, PropertyDescriptor<T> propertyDescriptor, SettingCallback<T> callback);

}
