/*
 * Wraps a DeviceProperty and passes availability, the version check, reads, writes, validation and
 * the format message to it unchanged. Subclasses add only decorate, which receives a value along
 * with the basic and advanced cloud settings builders.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BeaconInfoSettings;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;

public abstract class CloudBeaconProperty<T> implements Property<T> {

    protected final DeviceProperty<T> deviceProperty;

    public CloudBeaconProperty(DeviceProperty<T> deviceProperty) {
        this.deviceProperty = deviceProperty;
    }

    @Override
    public String getMinimumSupportedAppVersion() {
        return deviceProperty.getMinimumSupportedAppVersion();
    }

    @Override
    public boolean isAvailable() {
        return deviceProperty.isAvailable();
    }

    @Override
    public T get() {
        return deviceProperty.get();
    }

    @Override
    public void getAsync(Callback<T> callback) {
        deviceProperty.getAsync(callback);
    }

    public void set(T newValue, BeaconConnection.WriteCallback callback) {
        deviceProperty.set(newValue, callback);
    }

    public boolean isValid(T value) {
        return deviceProperty.isValid(value);
    }

    public String getExpectedFormat() {
        return deviceProperty.expectFormatMessage();
    }

    /**
     * Subclasses decide which builders take the value. This class never calls decorate, and the
     * value is not validated here.
     */
    public abstract void decorate(BeaconInfo.Builder basicSettingsBuilder, BeaconInfoSettings.Builder advancedSettingsBuilder, T value);

}
