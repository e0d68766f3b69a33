/*
 * Wraps one Location as an event payload; no setter exists, so it stays as constructed.
 */
package prilatia.net.optixapp.beacons.events;

import android.location.Location;

public class GeoEvent {

    private Location location;

    public GeoEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
