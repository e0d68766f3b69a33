package prilatia.net.optixapp.venue;

import org.json.JSONObject;

/**
 * The "app_config" part of a venue's membership settings.
 */
public final class VenueAppConfig {

    /**
     * 1 when the venue is a network of venues that share one app.
     */
    public final int network;

    public VenueAppConfig(JSONObject jObj) {
        this.network = jObj.optInt("is_network", 0);
    }

    public boolean isNetwork() {
        return network == 1;
    }
}
