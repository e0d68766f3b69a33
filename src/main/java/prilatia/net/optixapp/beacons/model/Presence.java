/*
 * Gson model for a presence answer: whether the device is in the venue and which location id
 * applies.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Presence
{
    @SerializedName("in_venue")
    @Expose
    public final boolean inVenue;

    @Expose
    public final int locationId;

    public Presence(boolean inVenue, int locationId)
    {
        this.inVenue = inVenue;
        this.locationId = locationId;
    }
}
