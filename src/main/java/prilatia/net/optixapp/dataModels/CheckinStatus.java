/*
 * Holds a check-in record with its user and timestamps, and flattens it to and from a Parcel in
 * one fixed field order.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Check-in details: check-in id, user id and check-in/check-out timestamps.
 */
@Deprecated
public class CheckinStatus implements Parcelable {
    public int checkinId = 0;
    public int userId = 0;
    public long checkinTimestamp = 0;
    public long checkoutTimestamp = 0;
    public boolean checkedin = false;

    /**
     * Only the id is set; the other fields keep their defaults of 0 and false until assigned.
     */
    public CheckinStatus (int checkinId) {
        this.checkinId = checkinId;
    }

    public int describeContents() {
        return 0;
    }

    // Parcelling part
    public CheckinStatus(Parcel in) {
        checkinId = in.readInt();
        userId = in.readInt();
        checkinTimestamp = in.readLong();
        checkoutTimestamp = in.readLong();
        // The flag travels as an int, and any value other than 1 reads as false.
        if (in.readInt() == 1) {
            checkedin = true;
        } else {
            checkedin = false;
        }
    }

    /**
     * Writes in the order the Parcel constructor reads: timestamps as longs, and the flag as 1 or
     * 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checkinId);
        dest.writeInt(userId);
        dest.writeLong(checkinTimestamp);
        dest.writeLong(checkoutTimestamp);
        if (checkedin) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {

        public CheckinStatus createFromParcel(Parcel in) {
            return new CheckinStatus(in);
        }

        public CheckinStatus[] newArray(int size) {
            return new CheckinStatus[size];
        }
    };
}
