/*
 * Contract for ranging: manage regions by identifier and process each scan cycle's packets, with
 * no separate enter or exit steps.
 */
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.List;

public interface RegionRanger<T extends Region, E extends Packet> {
  void add(T region);

  boolean isActive();

  boolean removeByRegionId(String regionIdentifier);

  void processNewScanCycle(List<E> packetsInRegion, BeaconServiceMessenger messenger);

  void clear();
}
