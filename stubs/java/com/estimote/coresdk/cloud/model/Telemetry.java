// Stands in for the core SDK's cloud record of a device's telemetry.
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.Vector;

public class Telemetry {
    public DeviceId identifier;
    public Vector acceleration;
    public Vector magneticField;
    public float ambientLight;
    public double batteryVoltage;
    public float temperature;
    public float pressure;
    public long uptime;
    public long timestamp;
    public Motion motion;
    public Warnings warnings;

    public static class Motion {
        public Boolean currentState;
        public long currentStateDuration;
        public long previousStateDuration;
    }

    public static class Warnings {
        public Boolean applicationError;
        public Boolean rtcError;
    }
}
