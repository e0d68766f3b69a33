package prilatia.net.optixapp.beacons.monitoring;

import io.reactivex.Flowable;

import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.events.RegionEvent;

/**
 * A beacon detection library as the monitoring and ranging services use it.
 */
public interface BeaconDelegate {

    /** Binds to the library; ranging and monitoring start once it reports the connection. */
    void connect();

    /** Emits the beacons found by each ranging of the region. */
    Flowable<RangingEvent> range();

    /** Emits an event each time the region is entered or exited. */
    Flowable<RegionEvent> monitor();

    void stopAllRanging();

    void stopAllMonitoring();
}
