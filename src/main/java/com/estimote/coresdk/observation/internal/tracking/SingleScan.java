/*
 * Snapshot of one scan cycle that groups packets by their type. The tracker-based constructor
 * pre-fills an empty list for every PacketType, so each type yields a list even when nothing was
 * seen. The map-based constructor keeps the given map as it is.
 */
package com.estimote.coresdk.observation.internal.tracking;

import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SingleScan {
  public final Map<PacketType, List> beacons;

  public SingleScan(ConcurrentHashMap<String, PacketTrackerImpl.Observation> observations) {
    beacons = new HashMap<>();
    for (PacketType type : PacketType.values()) {
      beacons.put(type, new ArrayList());
    }
    for (PacketTrackerImpl.Observation observation : observations.values()) {
      beacons.get(observation.getPacketType()).add(observation.getPacket());
    }
  }

  public SingleScan(Map<PacketType, List> beacons) {
    this.beacons = beacons;
  }

  @SuppressWarnings("unchecked")
  public <T> List<T> getBeaconsOfType(PacketType packetType) {
    // A type with no entry yields an immutable empty list; the unchecked cast means the caller's T
    // must match the stored packets.
    return (beacons.get(packetType) != null ? (List<T>) beacons.get(packetType) : Collections.<T>emptyList());
  }
}
