/*
 * Contract for recording found packets, closing each scan cycle into a SingleScan snapshot, and
 * setting per-type expiration delays.
 */
package com.estimote.coresdk.observation.internal.tracking;

import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;

public interface PacketTracker {
  void found(Packet packet, long epochTimeMillis);

  SingleScan newCycle(long epochTimeMillis);

  void clear();

  void setExpirationDelay(PacketType packetType, long delayMillis);

  void notifyNewScanInterval(long scanIntervalMillis);
}
