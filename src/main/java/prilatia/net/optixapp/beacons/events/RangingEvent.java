/*
 * Immutable ranging event holding a region, the beacons seen in it and an int timestamp. The two
 * factory methods turn Estimote and AltBeacon ranging callbacks into the shared
 * RegionInfo/BeaconInfo model, so consumers don't depend on either SDK. Equality and the hash code
 * use only the timestamp. For example, two events stamped 100 with three and zero beacons are
 * equal, and a set keeps just one of them.
 */
package prilatia.net.optixapp.beacons.events;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Region;

import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.model.RegionInfo;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

public final class RangingEvent {

    private final RegionInfo regionInfo;
    private final List<BeaconInfo> beaconInfos;
    private final int timestamp;


    public RangingEvent(
            final RegionInfo regionInfo,
            final List<BeaconInfo> beaconInfos,
            final int timestamp) {
        super();
        this.regionInfo = regionInfo;
        this.beaconInfos = beaconInfos;
        this.timestamp = timestamp;
    }


    /**
     * Converts each Estimote Beacon in list order into a presized ArrayList. A null beacons list
     * throws at beacons.size().
     */
    public static RangingEvent fromEstimoteRangingEvent(
            final BeaconRegion beaconRegion,
            final List<Beacon> beacons,
            final int timestamp) {
        final RegionInfo regionInfo = RegionInfo.Companion.fromEstimoteRegion(beaconRegion);
        final List<BeaconInfo> beaconInfos = new ArrayList<>(beacons.size());
        for (Beacon beacon : beacons) {
            beaconInfos.add(BeaconInfo.fromBeacon(beacon));
        }
        return new RangingEvent(regionInfo, beaconInfos, timestamp);
    }


    /**
     * Same conversion for AltBeacon beacons, and it logs the count. For example, 4 beacons give 4
     * BeaconInfo entries in the same order.
     */
    public static RangingEvent fromAltBeaconRangingEvent(
            final Region beaconRegion,
            final List<org.altbeacon.beacon.Beacon> beacons,
            final int timestamp){
        final RegionInfo regionInfo = RegionInfo.Companion.fromAltBeaconRegion(beaconRegion);
        final List<BeaconInfo> beaconInfos = new ArrayList<>(beacons.size());
        for(org.altbeacon.beacon.Beacon beacon: beacons){
            beaconInfos.add(BeaconInfo.fromBeacon(beacon));
        }
        BeaconsLog.i("Ranging event created with beacons size: "+beacons.size());
        return new RangingEvent(regionInfo, beaconInfos, timestamp);
    }


    public RegionInfo getRegionInfo() {
        return regionInfo;
    }


    /**
     * Returns the held list, not a copy, so changes made by a caller are visible through this
     * event.
     */
    public List<BeaconInfo> getBeaconInfos() {
        return beaconInfos;
    }


    @SuppressWarnings("unused")
    public int getTimestamp() {
        return timestamp;
    }

    @SuppressWarnings("unused")
    public boolean hasBeacons() {
        // Guards against null as well as empty, since the public constructor accepts any list.
        return beaconInfos != null && !beaconInfos.isEmpty();
    }


    /**
     * Region and beacons are ignored; only the timestamp decides equality, matching hashCode
     * below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        //noinspection SimplifiableIfStatement
        if (o == null || getClass() != o.getClass()) return false;

        final RangingEvent that = (RangingEvent) o;

        return timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Shows only the timestamp and the beacon count, for example {timestamp=100, beacons=3}.
        return "{" +
                "timestamp=" + timestamp +
                ", beacons=" + beaconInfos.size() +
                '}';
    }
}
