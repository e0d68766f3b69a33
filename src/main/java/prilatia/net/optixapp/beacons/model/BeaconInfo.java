/*
 * Carries one sighting of a beacon, with its identifiers, signal readings and an estimated
 * distance, in a form Android components can pass to each other as a Parcelable. Factory methods
 * build it from an Estimote Beacon, an AltBeacon Beacon or a DashboardBeacon. The DashboardBeacon
 * has no signal data, so its rssi and measuredPower are null and its distance is NO_DISTANCE.
 * Identifiers and signal values are all stored as strings, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package prilatia.net.optixapp.beacons.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.dataModels.DashboardBeacon;

public final class BeaconInfo implements Parcelable
{
    /**
     * Marks a beacon with no measured distance; as Double.MAX_VALUE it sorts after any real
     * distance in an ascending comparison.
     */
    public static final double NO_DISTANCE = Double.MAX_VALUE;
    public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>()
    {
        @Override
        public BeaconInfo createFromParcel(Parcel in)
        {
            return new BeaconInfo(in);
        }

        @Override
        public BeaconInfo[] newArray(int size)
        {
            return new BeaconInfo[size];
        }
    };

    @Expose
    private final String uuid;

    @Expose
    private final String major;

    @Expose
    private final String minor;

    @Expose
    private final String rssi;

    @Expose
    private final String measuredPower;

    private double computedDistance;
    private String macAddress;

    public BeaconInfo(String uuid, String major, String minor, String rssi, String measuredPower,
                      double computedDistance){
        // Passes an empty string, not null, as the MAC address.
        this(uuid,major,minor,rssi,measuredPower,computedDistance,"");
    }

    public BeaconInfo(String uuid, String major, String minor, String rssi, String measuredPower,
        double computedDistance,String macAddress)
    {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.measuredPower = measuredPower;
        this.computedDistance = computedDistance;
        this.macAddress = macAddress;
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift values into the wrong fields.
     */
    protected BeaconInfo(Parcel in)
    {
        uuid = in.readString();
        major = in.readString();
        minor = in.readString();
        rssi = in.readString();
        measuredPower = in.readString();
        computedDistance = in.readDouble();
        macAddress = in.readString();
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getMajor()
    {
        return major;
    }

    public String getMinor()
    {
        return minor;
    }

    public String getRssi()
    {
        return rssi;
    }

    public String getMeasuredPower()
    {
        return measuredPower;
    }

    public double getComputedDistance()
    {
        return computedDistance;
    }

    public String getMacAddress() {
        return macAddress;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uuid);
        dest.writeString(major);
        dest.writeString(minor);
        dest.writeString(rssi);
        dest.writeString(measuredPower);
        dest.writeDouble(computedDistance);
        dest.writeString(macAddress);
    }


    public static BeaconInfo fromBeacon(Beacon beacon)
    {
        // The distance comes from the SDK's RegionUtils.computeAccuracy, not from this class's own
        // computeAccuracy.
        return new BeaconInfo(beacon.getProximityUUID().toString(),
            String.valueOf(beacon.getMajor()), String.valueOf(beacon.getMinor()),
            String.valueOf(beacon.getRssi()), String.valueOf(beacon.getMeasuredPower()),
                RegionUtils.computeAccuracy(beacon),
                beacon.getMacAddress().toString());
    }

    public static BeaconInfo fromBeacon(org.altbeacon.beacon.Beacon beacon)
    {
        // Id1, Id2 and Id3 become uuid, major and minor, and tx power is stored as measuredPower,
        // so both SDK sources end up in one shape.
        return new BeaconInfo(
                beacon.getId1().toString(),
                String.valueOf(beacon.getId2().toString()),
                String.valueOf(beacon.getId3().toString()),
                String.valueOf(beacon.getRssi()),
                String.valueOf(beacon.getTxPower()),
                beacon.getDistance(),
                beacon.getBluetoothAddress());
    }

    /**
     * Computes accuracy of a beacon. The result is more a very rough indication that is mainly
     * based on the RSSI value received.
     */
    public static double computeAccuracy(int rssi, int txPower)
    {
        // An rssi of 0 means no reading, so -1.0 is returned as a sentinel instead of a distance.
        if (rssi == 0)
        {
            return -1.0;
        }

        double ratio = rssi * 1.0 / txPower;
        // Modulo and division bind left to right, so eq = 0.96 + (|rssi|^3 mod 10) / 150, which
        // stays between 0.96 and just under 1.027.
        double eq = 0.96 + (Math.pow(Math.abs(rssi), 3.0)) % 10.0 / 150.0;
        double accuracy;
        // Example: rssi -70 and txPower -59 give a ratio of about 1.186, which takes the else
        // branch: 0.89978 * 1.186^7.71 + 0.103 is about 3.46; 70^3 mod 10 is 0, so eq is 0.96 and
        // the result is about 3.32.
        if (ratio <= 1) {
            accuracy = Math.pow(ratio, 9.98);
        } else {
            accuracy = (0.89978 * Math.pow(ratio, 7.71) + 0.103);
        }
        accuracy *= eq;
        return accuracy;
    }

    @Override
    public String toString()
    {
        return "BeaconInfo{" +
            "uuid='" + uuid + '\'' +
            ", major='" + major + '\'' +
            ", minor='" + minor + '\'' +
            ", rssi='" + rssi + '\'' +
            ", measuredPower='" + measuredPower + '\'' +
            ", macAddress='" + macAddress + '\'' +
            '}';
    }

    public static BeaconInfo fromDashboardBeacon(DashboardBeacon dashboardBeacon){
        // getUuid() is dereferenced, so the dashboard beacon must carry a uuid; the null rssi and
        // power reflect that no signal was measured.
        return new BeaconInfo(dashboardBeacon.getUuid().toString(),String.valueOf(dashboardBeacon.getMajor()),
                String.valueOf(dashboardBeacon.getMinor()),null,null,NO_DISTANCE);
    }


    public static List<BeaconInfo> fromDashboardList(List<DashboardBeacon> dashboardBeaconList){
        final List<BeaconInfo> convertedList;
        // A null input yields an immutable empty list; a non-null input yields a mutable ArrayList
        // of converted entries in the same order.
        if(dashboardBeaconList == null){
            convertedList = Collections.emptyList();
        } else {
            convertedList = new ArrayList<>(dashboardBeaconList.size());
            for(DashboardBeacon db: dashboardBeaconList){
                convertedList.add(fromDashboardBeacon(db));
            }
        }
        return convertedList;
    }
}
