// Stands in for the management SDK's builder of a connection's setting groups.
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import javax.inject.Provider;

public class DeviceSettingBuilder {
    public final Provider<DeviceConnectionInternal> connection;

    public DeviceSettingBuilder(DeviceConnectionInternal connection) {
        this.connection = () -> connection;
    }

    public MeshSettings getMeshSettings() {
        return new MeshSettings(this);
    }
}
