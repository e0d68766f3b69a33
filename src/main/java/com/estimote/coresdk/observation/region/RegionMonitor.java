/*
 * Contract for region monitoring: manage regions by identifier, set the exit expiration, report
 * entry for each packet and exit for each scan cycle, and tell whether any region is currently
 * inside.
 */
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.List;

public interface RegionMonitor<T extends RegionDecorator, E extends Packet> {
  void add(T region);

  boolean isActive();

  boolean removeByRegionId(String regionIdentifier);

  void clear();

  void setRegionExitExpiration(long millis);

  boolean isInsideAnyRegion();

  void processNewScanCycle(List<E> newCycle, BeaconServiceMessenger messenger);

  void processEnteredRegions(E packet, BeaconServiceMessenger messenger);
}
