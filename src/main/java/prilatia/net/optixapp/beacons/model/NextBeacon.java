/*
 * Describes a beacon configuration exchanged as JSON (uuid, major, minor, name), plus two local
 * settings, range and an enabled flag, that default to 5 and true. compare tests whether two
 * instances match, and getPowerTx maps a range value to a transmit power level.
 */
package prilatia.net.optixapp.beacons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import prilatia.net.optixapp.dataModels.DashboardBeacon;

public class NextBeacon
{
    @SerializedName("uuid")
    @Expose
    private final String uuid;

    @SerializedName("major")
    @Expose
    private final int major;

    @SerializedName("minor")
    @Expose
    private final int minor;

    @SerializedName("name")
    @Expose
    private final String name;

    private int range;
    private boolean beaconEnabled;

    public NextBeacon(String uuid, int major, int minor, String name)
    {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.name = name;
        this.range = 5;
        this.beaconEnabled = true;
    }

    public NextBeacon(DashboardBeacon dashboardBeacon)
    {
        // Copies the identity fields from a DashboardBeacon and applies the same defaults as the
        // other constructor.
        this.uuid = dashboardBeacon.getUuid().toString();
        this.major = dashboardBeacon.getMajor();
        this.minor = dashboardBeacon.getMinor();
        this.name = dashboardBeacon.getName();
        this.range = 5;
        this.beaconEnabled = true;
    }

    public String getUUID()
    {
        return uuid;
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public String getName()
    {
        return name;
    }

    public void setRange(int range)
    {
        this.range = range;
    }

    public int getRange()
    {
        return range;
    }

    public void setBeaconEnabled(boolean enabled)
    {
        this.beaconEnabled = enabled;
    }

    public boolean getBeaconEnabled()
    {
        return this.beaconEnabled;
    }

    public static boolean compare(NextBeacon beac1, NextBeacon beac2)
    {
        // uuid and name match ignoring case, while major, minor and the enabled flag must match
        // exactly, and range is not compared; beac1's uuid and name are dereferenced directly, so
        // they must be non-null.
        return (beac1.uuid.compareToIgnoreCase(beac2.getUUID()) == 0 &&
            beac1.name.compareToIgnoreCase(beac2.getName()) == 0 &&
            beac1.major == beac2.getMajor() && beac1.minor == beac2.getMinor() &&
            beac1.beaconEnabled == beac2.getBeaconEnabled());
    }

    public static int getPowerTx(int range)
    {
        // Traced through the branches: 20 or more gives -8, 10 to 19 gives -12, 5 to 9 gives -16,
        // 2 to 4 gives -20, 1 gives -30, and 0 or below gives -12.
        if(range >= 20) {
            return -8;
        }
        else if(range < 15) {
            if(range >= 10) {
                return -12;
            }
        } else {
            return -12;

        }

        if(range < 5) {
            if(range >= 2) {
                return -20;
            } else if (range >= 1) {
                return -30;
            }
            return -12;
        }
        return -16;
    }
}
