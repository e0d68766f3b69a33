// Stands in for the core SDK's Estimote telemetry packet, filled field by field from its sub-frames.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.Duration;
import com.estimote.coresdk.recognition.utils.Vector;
import java.util.Date;

public class EstimoteTelemetry {
    public DeviceId deviceId;
    public int protocolVersion;
    public int rssi;
    public Date timestamp;
    public Vector accelerometer;
    public Vector magnetometer;
    public Duration previousMotionDuration;
    public Duration motionDuration;
    public Duration uptime;
    public Boolean motionState;
    public boolean[] GPIO;
    public Boolean applicationError;
    public Boolean rtcError;
    public Double pressure;
    public Double ambientLight;
    public Double temperature;
    public double batteryVoltage;
    public Integer batteryPercentage;

    @Override public String toString() {
        return "EstimoteTelemetry{deviceId=" + deviceId + ", rssi=" + rssi + ", temperature=" + temperature + '}';
    }
}
