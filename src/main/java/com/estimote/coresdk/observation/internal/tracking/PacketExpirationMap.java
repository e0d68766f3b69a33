/*
 * Holds a per-packet-type delay, in milliseconds, after which an unseen packet stops being
 * tracked. Eddystone telemetry starts at 100 seconds, and Estimote telemetry follows the latest
 * scan interval once one is reported. Any type without an entry falls back to 20 seconds.
 */
package com.estimote.coresdk.observation.internal.tracking;

import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class PacketExpirationMap {
  private static final long DEFAULT_TELEMETRY_EXPIRATION_MILLIS = TimeUnit.SECONDS.toMillis(100);
  private static final long DEFAULT_EXPIRATION_MILLIS = TimeUnit.SECONDS.toMillis(20);

  private final Map<PacketType, Long> packetExpirations = new HashMap<>();

  public PacketExpirationMap() {
    packetExpirations.put(PacketType.EDDYSTONE_TELEMETRY, DEFAULT_TELEMETRY_EXPIRATION_MILLIS);
  }

  public void put(PacketType packetType, long millis) {
    packetExpirations.put(packetType, millis);
  }

  /**
   * Estimote telemetry expires after one scan interval, replacing any value set through put.
   */
  public void notifyNewScanInterval(long scanIntervalMillis) {
    packetExpirations.put(PacketType.ESTIMOTE_TELEMETRY, scanIntervalMillis);
  }

  public long getExpirationTime(PacketType packetType) {
    return packetExpirations.containsKey(packetType) ?
        packetExpirations.get(packetType) :
        DEFAULT_EXPIRATION_MILLIS;
  }
}
