// Stands in for the core SDK's Eddystone ephemeral id, with the beacon it resolved to, if any.
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;
import com.estimote.coresdk.cloud.google.model.Beacons;

public class EddystoneEID implements Parcelable {
    public final String eid;
    public final String resolvedBeaconName;

    public EddystoneEID(String eid) {
        this(eid, null);
    }

    public EddystoneEID(String eid, Beacons.BeaconInfo resolved) {
        this.eid = eid;
        this.resolvedBeaconName = resolved != null ? resolved.beaconName : null;
    }

    private EddystoneEID(Parcel in) {
        this.eid = in.readString();
        this.resolvedBeaconName = in.readString();
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EddystoneEID)) return false;
        EddystoneEID that = (EddystoneEID) o;
        return eid.equals(that.eid)
                && (resolvedBeaconName == null ? that.resolvedBeaconName == null : resolvedBeaconName.equals(that.resolvedBeaconName));
    }

    @Override public int hashCode() {
        return 31 * eid.hashCode() + (resolvedBeaconName != null ? resolvedBeaconName.hashCode() : 0);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eid);
        dest.writeString(resolvedBeaconName);
    }

    public static final Creator<EddystoneEID> CREATOR = new Creator<EddystoneEID>() {
        @Override public EddystoneEID createFromParcel(Parcel in) {
            return new EddystoneEID(in);
        }

        @Override public EddystoneEID[] newArray(int size) {
            return new EddystoneEID[size];
        }
    };
}
