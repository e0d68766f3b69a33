// Stands in for the management SDK's result callback of a setting read or write.
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface SettingCallback<T> {
    void onSuccess(T value);

    void onFailure(DeviceConnectionException exception);
}
