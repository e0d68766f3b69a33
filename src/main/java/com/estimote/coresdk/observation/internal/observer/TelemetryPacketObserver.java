/*
 * Takes the Estimote telemetry packets from one scan, sorts them strongest signal first, and hands
 * that list to the messenger's telemetry callbacks. process is the entry point, and getTelemetries
 * does the sorting and the cloud upload. When the cloud client reports a login or auth token, each
 * packet is first mapped by convertToCloudModel, which turns durations into seconds. The sort
 * changes the scan's own list in place, so later readers of the same SingleScan see this order.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Telemetry;
import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TelemetryPacketObserver implements PacketObserver {
  /**
   * Orders by descending RSSI: with lhs -50 and rhs -70, rhs < lhs returns -1, so -50 comes first.
   */
  private static final Comparator<EstimoteTelemetry> RSSI_COMPARATOR = new Comparator<EstimoteTelemetry>() {
    @Override
    public int compare(EstimoteTelemetry lhs, EstimoteTelemetry rhs) {
      return (rhs.rssi < lhs.rssi ? -1 : (rhs.rssi == lhs.rssi ? 0 : 1));
    }
  };

  private final Map<String, EstimoteTelemetry> processedTelemetries = new HashMap<>();

  @Override public void process(SingleScan singleScan, BeaconServiceMessenger messenger) {
    messenger.invokeTelemetryCallbacks(getTelemetries(singleScan));
  }

  private List<EstimoteTelemetry> getTelemetries(SingleScan singleScan) {
    List<EstimoteTelemetry> telemetries = singleScan.getBeaconsOfType(PacketType.ESTIMOTE_TELEMETRY);
    Collections.sort(telemetries, RSSI_COMPARATOR);

    // An empty scan never reaches the cloud, and neither does any scan without a login or token.
    if (!telemetries.isEmpty() && InternalEstimoteCloud.getInstance().isLoggedInOrUsingAuthToken()) {
      List<Telemetry> cloudTelemetries = new ArrayList<>();
      for (EstimoteTelemetry telemetry : telemetries) {
        cloudTelemetries.add(convertToCloudModel(telemetry));
      }
      InternalEstimoteCloud.getInstance().updateTelemetry(cloudTelemetries);
    }

    return telemetries;
  }

  private Telemetry convertToCloudModel(EstimoteTelemetry telemetry) {
    Telemetry cloudTelemetry = new Telemetry();
    cloudTelemetry.identifier = telemetry.deviceId;
    cloudTelemetry.acceleration = telemetry.accelerometer;
    // Ambient light, temperature and pressure are boxed numbers narrowed to float for the cloud
    // model.
    cloudTelemetry.ambientLight = telemetry.ambientLight.floatValue();
    cloudTelemetry.batteryVoltage = telemetry.batteryVoltage;
    cloudTelemetry.magneticField = telemetry.magnetometer;
    cloudTelemetry.temperature = telemetry.temperature.floatValue();
    cloudTelemetry.motion = new Telemetry.Motion();
    cloudTelemetry.motion.currentState = telemetry.motionState;
    // Each duration is converted using its own unit, so 3 minutes becomes 180; toSeconds
    // truncates, so 1500 milliseconds becomes 1.
    cloudTelemetry.motion.currentStateDuration = telemetry.motionDuration.unit.toSeconds(telemetry.motionDuration.value);
    cloudTelemetry.motion.previousStateDuration = telemetry.previousMotionDuration.unit.toSeconds(telemetry.previousMotionDuration.value);
    cloudTelemetry.uptime = telemetry.uptime.unit.toSeconds(telemetry.uptime.value);
    cloudTelemetry.warnings = new Telemetry.Warnings();
    cloudTelemetry.warnings.applicationError = telemetry.applicationError;
    cloudTelemetry.warnings.rtcError = telemetry.rtcError;
    // The timestamp is the moment of conversion on this device, not the moment the packet was
    // received.
    cloudTelemetry.timestamp = System.currentTimeMillis();
    cloudTelemetry.pressure = telemetry.pressure.floatValue();
    return cloudTelemetry;
  }
}
