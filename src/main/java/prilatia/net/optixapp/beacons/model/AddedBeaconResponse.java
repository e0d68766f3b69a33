/*
 * Maps a JSON reply shaped as {"response": {"beacon": {...}}}, unwrapping the nested object into
 * an AddedBeacon.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddedBeaconResponse
{
    @SerializedName("response")
    @Expose
    private final Wrapper response;

    public AddedBeaconResponse(Wrapper response)
    {
        this.response = response;
    }

    /**
     * Returns null when the response key was absent, instead of failing on the missing wrapper.
     */
    public AddedBeacon getAddedBeacon()
    {
        return response != null ? response.addedBeacon : null;
    }

    public static final class Wrapper
    {
        @SerializedName("beacon")
        @Expose
        private final AddedBeacon addedBeacon;

        public Wrapper(AddedBeacon addedBeacon)
        {
            this.addedBeacon = addedBeacon;
        }
    }
}
