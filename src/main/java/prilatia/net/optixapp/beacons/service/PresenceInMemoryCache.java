/*
 * Keeps a single Presence in a timestamped optional created with a 30-second span.
 * setPresenceStatus replaces the held value, and presence() hands the holder to the inherited
 * filterStaleObjects transformer.
 */
package prilatia.net.optixapp.beacons.service;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.persistence.InMemoryCache;

/**
 * In memory cache that stores one presence object for 30 seconds.
 */
public class PresenceInMemoryCache extends InMemoryCache implements PresenceLocalDataStore {
  private Optional<Presence> cached = new TimestampedOptional<>
      (TimeUnit.SECONDS.toMillis(30));

  @Override
  public Flowable<Presence> presence() {
    return Flowable.fromCallable(new Callable<Optional<Presence>>() {
      @Override
      public Optional<Presence> call() throws Exception {
        // fromCallable reads the field at subscription time, so each new subscriber sees the
        // latest setPresenceStatus value.
        return cached;
      }
    }).compose(this.<Presence>filterStaleObjects());
  }

  @Override
  public void setPresenceStatus(Presence info) {
    cached.setObject(info);
  }
}
