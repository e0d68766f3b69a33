/*
 * Contract for a local Presence store: setPresenceStatus writes a value and presence() streams
 * what is held.
 */
package prilatia.net.optixapp.beacons.service;

import io.reactivex.Flowable;

import prilatia.net.optixapp.beacons.model.Presence;

/**
 * Presence cache
 */
public interface PresenceLocalDataStore {
  void setPresenceStatus(Presence info);
  Flowable<Presence> presence();
}
