// Stands in for the core SDK's cloud report of settings a device refused, setting name to message.
package com.estimote.coresdk.cloud.model;

import java.util.Map;

public class DeviceSettingsErrors {
    public Map<String, String> errors;

    @Override public String toString() {
        return "DeviceSettingsErrors{errors=" + errors + '}';
    }
}
