/*
 * Holds one seat of a workspace, parsed from server JSON and sent through a Parcel inside a
 * Workspace's seat list.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WorkspaceSeat implements Parcelable {
    public final int seatId;
    public final int label;
    public final boolean available;
    public final String availableFrom;
    public final int maxDuration;

    /**
     * Absent keys give -1 for seatId, label and maxDuration, false for available, and an empty
     * string for availableFrom.
     */
    public WorkspaceSeat(JSONObject jsonObj) {
        this.seatId = jsonObj.optInt("seat_id", -1);
        this.label = jsonObj.optInt("label", -1);
        this.available = jsonObj.optBoolean("available", false);
        this.availableFrom = jsonObj.optString("available_from");
        this.maxDuration = jsonObj.optInt("max_duration", -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; available travels as an int, 1 for true and 0
        // for false.
        dest.writeInt(seatId);
        dest.writeInt(label);
        if(available) {
            dest.writeInt(1);
        }
        else {
            dest.writeInt(0);
        }
        dest.writeString(availableFrom);
        dest.writeInt(maxDuration);
    }

    public WorkspaceSeat(Parcel in) {
        this.seatId = in.readInt();
        this.label = in.readInt();
        // Only 1 reads as true; any other value gives false.
        if(in.readInt() == 1) {
            this.available = true;
        }
        else {
            this.available = false;
        }
        this.availableFrom = in.readString();
        this.maxDuration = in.readInt();
    }

    /**
     * Used by Workspace's Parcel constructor to rebuild its seat list.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public WorkspaceSeat createFromParcel(Parcel parcel) {
            return new WorkspaceSeat(parcel);
        }

        @Override
        public WorkspaceSeat[] newArray(int i) {
            return new WorkspaceSeat[i];
        }
    };
}
