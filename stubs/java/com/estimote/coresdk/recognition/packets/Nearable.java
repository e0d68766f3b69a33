// Stands in for the core SDK's nearable (sticker) packet.
package com.estimote.coresdk.recognition.packets;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import java.util.Date;

public class Nearable {
    public enum FirmwareState { BOOTLOADER, APP }

    public enum BatteryLevel { HIGH, MEDIUM, LOW, UNKNOWN }

    public final String identifier;
    public final BeaconRegion region;
    public final FirmwareState firmwareState;
    public final String hardwareVersion;
    public final String firmwareVersion;
    public final String bootloaderVersion;
    public final double temperature;
    public final Date timestamp;
    public final int rssi;
    public final boolean isMoving;
    public final double xAcceleration;
    public final double yAcceleration;
    public final double zAcceleration;
    public final long currentMotionStateDuration;
    public final long lastMotionStateDuration;
    public final BatteryLevel batteryLevel;
    public final BroadcastingPower power;
    public Color color;
    public NearableType type;

    public Nearable(String identifier, BeaconRegion region, FirmwareState firmwareState, String hardwareVersion,
                    String firmwareVersion, String bootloaderVersion, double temperature, Date timestamp, int rssi,
                    boolean isMoving, double xAcceleration, double yAcceleration, double zAcceleration,
                    long currentMotionStateDuration, long lastMotionStateDuration, BatteryLevel batteryLevel,
                    BroadcastingPower power) {
        this.identifier = identifier;
        this.region = region;
        this.firmwareState = firmwareState;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.temperature = temperature;
        this.timestamp = timestamp;
        this.rssi = rssi;
        this.isMoving = isMoving;
        this.xAcceleration = xAcceleration;
        this.yAcceleration = yAcceleration;
        this.zAcceleration = zAcceleration;
        this.currentMotionStateDuration = currentMotionStateDuration;
        this.lastMotionStateDuration = lastMotionStateDuration;
        this.batteryLevel = batteryLevel;
        this.power = power;
    }

    /** A reading outside what the sensor can measure means the thermometer is broken. */
    public boolean isTemperatureBroken() {
        return Double.isNaN(temperature) || temperature < -40.0 || temperature > 85.0;
    }

    /** An accelerometer that reports no gravity at all on any axis is broken. */
    public boolean isMotionBroken() {
        return xAcceleration == 0.0 && yAcceleration == 0.0 && zAcceleration == 0.0;
    }

    @Override public String toString() {
        return "Nearable{identifier='" + identifier + "', rssi=" + rssi + ", temperature=" + temperature + '}';
    }
}
