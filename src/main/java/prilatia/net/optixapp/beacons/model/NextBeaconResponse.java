/*
 * Maps a JSON reply whose response key holds a NextBeacon and whose status key holds an object
 * with a numeric code.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NextBeaconResponse
{
    @SerializedName("response")
    @Expose
    private final NextBeacon nextBeacon;

    @Expose
    private Status status;

    public NextBeaconResponse(NextBeacon nextBeacon)
    {
        this.nextBeacon = nextBeacon;
    }

    public NextBeacon getNextBeacon()
    {
        return nextBeacon;
    }

    public Status getStatus()
    {
        return status;
    }

    public static final class Status
    {
        @Expose
        private int code;

        /**
         * code starts at 0 whenever this constructor runs.
         */
        public Status()
        {
            this.code = 0;
        }

        public int getCode()
        {
            return code;
        }
    }
}
