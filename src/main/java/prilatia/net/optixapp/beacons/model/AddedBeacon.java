/*
 * Holds one beacon record that Gson reads from or writes to JSON, with each field bound to a
 * snake_case key such as beacon_id or ws_id through @SerializedName. All fields are final and set
 * once in the constructor, so an instance cannot change after it is built, and the getters only
 * hand back the stored values.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddedBeacon
{
    @SerializedName("beacon_id")
    @Expose
    private final int beaconId;
    @SerializedName("ws_id")
    @Expose
    private final int wsId;
    @SerializedName("uuid")
    @Expose
    private final String uuid;
    @SerializedName("description")
    @Expose
    private final String description;
    @SerializedName("major")
    @Expose
    private final int major;
    @SerializedName("minor")
    @Expose
    private final int minor;
    /**
     * Stored as a plain int under the key beacon_range; no unit or bounds are checked here.
     */
    @SerializedName("beacon_range")
    @Expose
    private final int beaconRange;

    public AddedBeacon(int beaconId, int wsId, String uuid, String description, int major, int minor,
        int beaconRange)
    {
        this.beaconId = beaconId;
        this.wsId = wsId;
        this.uuid = uuid;
        this.description = description;
        this.major = major;
        this.minor = minor;
        this.beaconRange = beaconRange;
    }

    public int getBeaconId()
    {
        return beaconId;
    }

    public int getWsId()
    {
        return wsId;
    }

    public String getUUID()
    {
        return uuid;
    }

    public String getDescription()
    {
        return description;
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public int getBeaconRange()
    {
        return beaconRange;
    }
}
