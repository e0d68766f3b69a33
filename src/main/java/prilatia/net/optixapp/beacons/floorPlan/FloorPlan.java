/*
 * Floor plan record that Gson fills from the API's JSON keys, and that can be passed between
 * Android components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them: three ints and three strings interleaved, then the beacon list. A new
 * field must be added at the same position in both methods, or every later value is read into the
 * wrong field.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.dataModels.DashboardBeacon;

public class FloorPlan implements Parcelable {

    @Expose
    @SerializedName("floorplan_id")
    public final int floorPlanId;

    @Expose
    @SerializedName("venue_id")
    public final int venueId;

    @Expose
    @SerializedName("name")
    public final String name;

    @Expose
    @SerializedName("width")
    public final int width;

    @Expose
    @SerializedName("filename")
    public final String fileName;

    @Expose
    @SerializedName("url")
    public final String fileUrl;

    @Expose
    @SerializedName("beacons")
    public final List<DashboardBeacon> beacons;


    /**
     * Starts with an empty, mutable beacon list; the field is final, but its contents can change.
     */
    public FloorPlan(final int floorPlanId, final int venueId, final String name, final int width, final String fileName, final String fileUrl) {
        this.floorPlanId = floorPlanId;
        this.venueId = venueId;
        this.name = name;
        this.width = width;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        beacons = new ArrayList<>();
    }


    /**
     * Read order must mirror writeToParcel below: id, venue, name, width, file name, URL, beacons.
     */
    public FloorPlan(final Parcel in) {
        this.floorPlanId = in.readInt();
        this.venueId = in.readInt();
        this.name = in.readString();
        this.width = in.readInt();
        this.fileName = in.readString();
        this.fileUrl = in.readString();
        this.beacons = new ArrayList<>();
        // Fills the new list in place, using DashboardBeacon.CREATOR to rebuild each beacon.
        in.readTypedList(beacons, DashboardBeacon.CREATOR);
    }


    /**
     * Required by Parcelable; Android uses it to rebuild FloorPlan objects and arrays from a
     * Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public FloorPlan createFromParcel(Parcel in) {
            return new FloorPlan(in);
        }

        @Override
        public FloorPlan[] newArray(int size) {
            return new FloorPlan[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order is fixed and shared with the Parcel constructor above.
        dest.writeInt(this.floorPlanId);
        dest.writeInt(this.venueId);
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeString(this.fileName);
        dest.writeString(this.fileUrl);
        dest.writeTypedList(this.beacons);
    }
}
