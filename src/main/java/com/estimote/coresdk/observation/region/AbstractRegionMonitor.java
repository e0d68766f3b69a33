/*
 * Base for region monitors that keep a set of regions and turn sightings into enter events and
 * silence into exit events. processEnteredRegions runs per packet: each matching region receives
 * the packet through processFoundPacketsInRegion and is reported only on its first sighting since
 * it was last outside. processNewScanCycle ignores its packet list and reports regions whose last
 * sighting is older than the exit expiration, resetting them. Subclasses supply matching and
 * callbacks, and all times come from the SystemTime.
 */
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class AbstractRegionMonitor<T extends RegionDecorator, E extends Packet> implements RegionMonitor<T, E> {
  /**
   * Default delay of 20 seconds without sightings before a region counts as exited.
   */
  private static final long DEFAULT_ON_EXIT_EXPIRATION = TimeUnit.SECONDS.toMillis(20l);

  private long regionExitExpiration;

  private final SystemTime timer;

  /**
   * A HashSet, so adding a region equal to one already held keeps a single entry.
   */
  private final Set<T> regionDecorators;

  public AbstractRegionMonitor(SystemTime timer) {
    this.regionExitExpiration = DEFAULT_ON_EXIT_EXPIRATION;
    this.timer = timer;
    this.regionDecorators = new HashSet<>();
  }

  @Override public void add(T region) {
    regionDecorators.add(region);
  }

  @Override public boolean isActive() {
    return !regionDecorators.isEmpty();
  }

  /**
   * Removes only the first region whose identifier matches, then returns.
   */
  @Override public boolean removeByRegionId(String regionIdentifier) {
    Iterator<T> iterator = regionDecorators.iterator();
    while (iterator.hasNext()) {
      T monitoringRegion = iterator.next();
      if (regionIdentifier.equals(monitoringRegion.getRegionIdentifier())) {
        iterator.remove();
        return true;
      }
    }
    return false;
  }

  @Override public boolean isInsideAnyRegion() {
    for (T region : regionDecorators) {
      // True as soon as any region had a sighting within the exit expiration.
      if (region.isInside(timer.getCurrentEpochTime(), regionExitExpiration)) {
        return true;
      }
    }
    return false;
  }

  @Override public void processNewScanCycle(List<E> singleScan, BeaconServiceMessenger messenger) {
    // process exit regions
    List<T> exitedRegions = findExitedRegions(timer.getCurrentEpochTime());
    for (T regionDecorator : exitedRegions) {
      invokeExitRegionCallbacks(regionDecorator, messenger);
    }
  }

  @Override public void processEnteredRegions(E packet, BeaconServiceMessenger messenger) {
    // process enter regions
    List<T> enteredRegions = findEnteredRegions(packet, timer.getCurrentEpochTime());
    for (T regionDecorator : enteredRegions) {
      invokeEnterRegionCallbacks(regionDecorator, messenger);
    }
  }

  @Override public void setRegionExitExpiration(long regionExitExpiration) {
    this.regionExitExpiration = regionExitExpiration;
  }

  private List<T> findEnteredRegions(E packet, long nowInMillis) {
    List<T> regionsEntered = new ArrayList<>();

    for (T regionDecorator : regionDecorators) {
      if (isPacketInRegion(packet, regionDecorator)) {
        // The packet is passed to the subclass as a one-element set.
        processFoundPacketsInRegion(regionDecorator, Collections.<E>singleton(packet));

        // markAsSeen always refreshes the sighting time but returns true only when the region was
        // outside: with two packets for one region, the first reports entry and the second only
        // refreshes.
        if (regionDecorator.markAsSeen(nowInMillis)) {
          regionsEntered.add(regionDecorator);
        }
      }
    }
    return regionsEntered;
  }

  private List<T> findExitedRegions(long nowInMillis) {
    List<T> regionsExited = new ArrayList<>();

    for (T regionDecorator : regionDecorators) {
      // didJustExit also resets the region, so a later sighting reports entry again.
      if (regionDecorator.didJustExit(nowInMillis, regionExitExpiration)) {
        regionsExited.add(regionDecorator);
      }
    }
    return regionsExited;
  }

  @Override public void clear() {
    regionDecorators.clear();
  }

  protected abstract void invokeExitRegionCallbacks(T region, BeaconServiceMessenger messenger);

  protected abstract void invokeEnterRegionCallbacks(T region, BeaconServiceMessenger messenger);

  protected abstract void processFoundPacketsInRegion(T region, Set<E> packetsInRegion);

  protected abstract boolean isPacketInRegion(E packet, T region);
}
