/*
 * Wraps one network SSID string as an immutable event payload.
 */
package prilatia.net.optixapp.beacons.events;

public class WifiEvent {

    private final String SSID;

    public WifiEvent(String SSID) {
        this.SSID = SSID;
    }

    public String getSSID() {
        return SSID;
    }
}
