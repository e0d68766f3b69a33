/*
 * Unwraps a JSON reply whose response key holds a Presence, exposing it as a public final field.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PresenceResponse
{
    @SerializedName("response")
    @Expose
    public final Presence response;

    public PresenceResponse(Presence response)
    {
        this.response = response;
    }
}
