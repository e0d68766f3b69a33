/*
 * Models a beacon as exchanged with the server and passed between Android components, with Gson
 * annotations mapping fields to server keys such as beacon_range and ws_id. It can also be built
 * from a JSONObject, from a NextBeacon, or from plain identifiers. Parcel support writes eleven
 * fields in a fixed order that the Parcel constructor reads back in the same order, so the two
 * must change together. equals and hashCode rest on uuid, range, major, minor, workspace id and
 * beacon id; name, MAC address, floor plan, location and venue location play no part.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.json.JSONObject;

import prilatia.net.optixapp.beacons.model.NextBeacon;

public class DashboardBeacon implements Parcelable {

    @Expose
    @SerializedName("uuid")
    private final UUID uuid;

    @Expose
    @SerializedName("beacon_range")
    public float range;

    @Expose
    @SerializedName("major")
    private final int major;

    @Expose
    @SerializedName("minor")
    private final int minor;

    @Expose
    @SerializedName("ws_id")
    private int workspaceId;

    @Expose
    @SerializedName("description")
    private final String name;

    @Expose
    @SerializedName("beacon_id")
    private final int beaconId;

    /**
     * Has no Gson annotation, so it is filled only by the NextBeacon and identifier constructors
     * or from a parcel; the JSON constructor leaves it null.
     */
    private String macAddress;

    /**
     * These defaults hold whenever the JSON or identifier constructors are used, since neither
     * assigns floor plan or location.
     */
    @Expose
    @SerializedName("floorplan_id")
    private int floorPlanId = 0;

    @Expose
    @SerializedName("location_x")
    private float locationX = -1;
    @Expose

    @SerializedName("location_y")
    private float locationY = -1;

    /**
     * Set only through its setter, and not written to the parcel, so it starts at -1.
     */
    private int venueLocationId = -1;

    /**
     * Unique key for this beacon's information.
     */
    public String getIdentifier() {
        // For example, name "Lobby" in workspace 12 gives "Lobby:12"; two beacons sharing both
        // values get the same key even if major and minor differ.
        return name + ":" + workspaceId;
    }

    /**
     * Reads in exactly the order writeToParcel writes; uuid comes back from its string form.
     */
    public DashboardBeacon(Parcel in) {
        uuid = UUID.fromString(in.readString());
        range = in.readFloat();
        major = in.readInt();
        minor = in.readInt();
        workspaceId = in.readInt();
        name = in.readString();
        beaconId = in.readInt();
        macAddress = in.readString();
        floorPlanId = in.readInt();
        locationX = in.readFloat();
        locationY = in.readFloat();
    }

    public static final Creator<DashboardBeacon> CREATOR = new Creator<DashboardBeacon>() {
        @Override
        public DashboardBeacon createFromParcel(Parcel in) {
            return new DashboardBeacon(in);
        }

        @Override
        public DashboardBeacon[] newArray(int size) {
            return new DashboardBeacon[size];
        }
    };

    /**
     * Workspace and beacon ids start at 0 and the MAC address as an empty string; range stays 0
     * until setRange is called.
     */
    public DashboardBeacon(@NonNull String uuid, @NonNull int major, @NonNull int minor, @NonNull String name) {
        this.uuid = UUID.fromString(uuid);
        this.major = major;
        this.minor = minor;
        this.name = name;
        this.workspaceId = 0;
        this.beaconId = 0;
        this.macAddress = "";
    }

    /**
     * Missing numeric keys fall back to 0 and a missing description to an empty string; MAC
     * address stays null and location keeps its defaults.
     */
    public DashboardBeacon(@NonNull JSONObject jsonObject) {
        this.uuid = UUID.fromString(jsonObject.optString("uuid", ""));
        this.range = (float) jsonObject.optDouble("beacon_range", 0);
        this.major = jsonObject.optInt("major", 0);
        this.minor = jsonObject.optInt("minor", 0);
        this.workspaceId = jsonObject.optInt("ws_id", 0);
        this.name = jsonObject.optString("description", "");
        this.beaconId = jsonObject.optInt("beacon_id", 0);
    }

    /**
     * Copies identity and range from the NextBeacon and takes placement from the arguments;
     * beaconId is always 0 here.
     */
    public DashboardBeacon(@NonNull NextBeacon beacon, @NonNull int workspaceId, String macAddress, int floorPlanId, float locationX, float locationY) {
        this.uuid = UUID.fromString(beacon.getUUID());
        this.range = beacon.getRange();
        this.major = beacon.getMajor();
        this.minor = beacon.getMinor();
        this.workspaceId = workspaceId;
        this.name = beacon.getName();
        this.beaconId = 0;
        this.macAddress = macAddress;
        this.floorPlanId = floorPlanId;
        this.locationX = locationX;
        this.locationY = locationY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uuid.toString());
        parcel.writeFloat(range);
        parcel.writeInt(major);
        parcel.writeInt(minor);
        parcel.writeInt(workspaceId);
        parcel.writeString(name);
        parcel.writeInt(beaconId);
        parcel.writeString(macAddress);
        parcel.writeInt(floorPlanId);
        parcel.writeFloat(locationX);
        parcel.writeFloat(locationY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DashboardBeacon)) return false;

        DashboardBeacon that = (DashboardBeacon) o;

        // Float.compare compares range by value, treating NaN as equal to NaN.
        return Float.compare(that.range, range) == 0
                && major == that.major
                && minor == that.minor
                && workspaceId == that.workspaceId
                && beaconId == that.beaconId
                && uuid.equals(that.uuid);

    }

    @Override
    public int hashCode() {
        int result = uuid.hashCode();
        // A zero range hashes as 0 and other values use their bit pattern, so objects that equals
        // accepts get the same hash.
        result = 31 * result + (range != +0.0f ? Float.floatToIntBits(range) : 0);
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + workspaceId;
        result = 31 * result + beaconId;
        return result;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * range takes part in equals and hashCode, so changing it while the beacon sits in a
     * hash-based collection leaves it filed under the old hash.
     */
    public void setRange(float range) {
        this.range = range;
    }

    public float getRange() {
        return range;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public String getName() {
        return name;
    }

    public int getBeaconId() {
        return beaconId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getFloorPlanId() {
        return floorPlanId;
    }

    public void setFloorPlanId(int floorPlanId) {
        this.floorPlanId = floorPlanId;
    }

    public float getLocationX() {
        return locationX;
    }

    public void setLocationX(float locationX) {
        this.locationX = locationX;
    }

    public float getLocationY() {
        return locationY;
    }

    public void setLocationY(float locationY) {
        this.locationY = locationY;
    }

    public void setVenueLocationId(int venueLocationId) {
        this.venueLocationId = venueLocationId;
    }

    public int getVenueLocationId() {
        return venueLocationId;
    }

    /**
     * Moves the beacon to a floor plan and position in one step; none of these fields affect
     * equality.
     */
    public void setNewLocation(int id, float x, float y) {
        setFloorPlanId(id);
        setLocationX(x);
        setLocationY(y);
    }

    @Override
    public String toString() {
        // Prints only name, major and minor.
        return "BeaconInfo{" +
                "name='" + name + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                '}';
    }
}
