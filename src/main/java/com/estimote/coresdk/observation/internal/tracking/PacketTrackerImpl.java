/*
 * Keeps the latest packet for each unique key, together with the time it was last seen. found
 * inserts or replaces an entry. newCycle first drops entries that have been silent longer than
 * their type's delay, then snapshots the rest into a SingleScan. The delays live in a
 * PacketExpirationMap and are changed through setExpirationDelay and notifyNewScanInterval.
 */
package com.estimote.coresdk.observation.internal.tracking;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketTrackerImpl implements PacketTracker {
  private final ConcurrentHashMap<String, Observation> observations = new ConcurrentHashMap<>();
  private final PacketExpirationMap packetExpirationMap = new PacketExpirationMap();

  public PacketTrackerImpl() {
  }

  /**
   * Receives a found packet and adds it to internal record of observations.
   *
   * @param packet          found packet
   * @param epochTimeMillis packet discovery timestamp
   */
  public void found(Packet packet, long epochTimeMillis) {
    // Sightings with the same unique key replace the stored packet and time, so there is one entry
    // per key.
    findAndUpdateObservation(observations, packet.getUniqueKey(), packet, epochTimeMillis);
  }

  /**
   * Finalizes a new scan cycle by removing any expired beacons from ranging record, and returns
   * a single scan data object.
   *
   * @param epochTimeMillis current timestamp
   * @return scan cycle data
   */
  public SingleScan newCycle(long epochTimeMillis) {
    // Expiry runs before the snapshot so the returned scan holds no packets past their delay.
    removeExpiredObservations(observations, epochTimeMillis);
    return new SingleScan(observations);
  }

  /**
   * Clears all found beacons.
   */
  public void clear() {
    observations.clear();
  }

  private void removeExpiredObservations(Map<String, Observation> observations,
      long currentEpochMillis) {
    Iterator<Map.Entry<String, Observation>> iterator = observations.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, Observation> entry = iterator.next();
      Observation observation = entry.getValue();
      if (isExpired(currentEpochMillis, observation)) {
        // Removing through the iterator of the ConcurrentHashMap's entry set deletes the entry
        // from the map itself.
        iterator.remove();
      }
    }
  }

  public void setExpirationDelay(PacketType packetType, long millis) {
    packetExpirationMap.put(packetType, millis);
  }

  public void notifyNewScanInterval(long scanIntervalMillis) {
    packetExpirationMap.notifyNewScanInterval(scanIntervalMillis);
  }

  private void findAndUpdateObservation(Map<String, Observation> observations, String packetKey,
      Packet packet, long epochTimeMillis) {
    // An existing observation is updated in place; otherwise a new one is stored under the key.
    Observation observation = observations.get(packetKey);
    if (observation != null) {
      observation.update(packet, epochTimeMillis);
    } else {
      observations.put(packetKey, new Observation(packet, epochTimeMillis));
    }
  }

  private boolean isExpired(long currentTimeMillis, Observation observation) {
    long expiration = packetExpirationMap.getExpirationTime(observation.getPacketType());
    // The comparison is strictly greater: with a 20000 ms delay, a packet last seen at 1000
    // survives a cycle at 21000 and is dropped at 21001.
    return (currentTimeMillis - observation.getLastSeenMillis()) > expiration;
  }

  /**
   * Mutable holder of the most recent packet for one key and its sighting time; a null packet is
   * rejected in both the constructor and update.
   */
  static class Observation {
    private Packet packet;
    private Long lastSeenMillis;

    public Observation(Packet packet, Long lastSeenMillis) {
      Preconditions.checkNotNull(packet);
      this.packet = packet;
      this.lastSeenMillis = lastSeenMillis;
    }

    void update(Packet packet, long lastSeenMillis) {
      Preconditions.checkNotNull(packet);
      this.packet = packet;
      this.lastSeenMillis = lastSeenMillis;
    }

    public PacketType getPacketType() {
      return packet.getPacketType();
    }

    public Object getPacket() {
      return packet;
    }

    public Long getLastSeenMillis() {
      return lastSeenMillis;
    }
  }
}
