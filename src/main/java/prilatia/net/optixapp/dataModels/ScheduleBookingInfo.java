/*
 * Holds the choices for a booking being scheduled, namely its timing indexes, invitees split by
 * attendance and candidate workspaces, so they can be passed between Android components through a
 * Parcel. Invitees can be dropped from both lists by user id. The Parcel layout writes the title,
 * five ints, then three typed lists in a fixed order that the Parcel constructor reads back.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;

public class ScheduleBookingInfo implements Parcelable {
    public String title = "";
    public String notes = "";
    /**
     * These five timing values are set once in the constructor and cannot change afterwards.
     */
    public final int duration;
    public final int dateIndex;
    public final int bestIndex;
    public final int dateMinute;
    public final int timestamp;
    public ArrayList<ContactItem> attendingInvitees = new ArrayList<>();
    public ArrayList<ContactItem> notAttendingInvitees = new ArrayList<>();

    /**
     * Accessed only through setAvailableWorkspace and getAvailableWorkspace.
     */
    private ArrayList<Workspace> availableWorkspace = new ArrayList<>();

    public ScheduleBookingInfo(int duration, int dateIndex, int bestIndex, int dateMinute, int timestamp) {
        this.duration = duration;
        this.dateIndex = dateIndex;
        this.bestIndex = bestIndex;
        this.dateMinute = dateMinute;
        this.timestamp = timestamp;
    }

    /**
     * Each list is created fresh before readTypedList fills it, and the read order mirrors
     * writeToParcel. The notes field is not read here and keeps its initial empty value.
     */
    public ScheduleBookingInfo(Parcel in) {
        this.title = in.readString();
        this.duration = in.readInt();
        this.dateIndex = in.readInt();
        this.bestIndex = in.readInt();
        this.dateMinute = in.readInt();
        this.timestamp = in.readInt();

        this.attendingInvitees = new ArrayList<>();
        in.readTypedList(this.attendingInvitees, ContactItem.CREATOR);
        this.notAttendingInvitees = new ArrayList<>();
        in.readTypedList(this.notAttendingInvitees, ContactItem.CREATOR);
        this.availableWorkspace = new ArrayList<>();
        in.readTypedList(this.availableWorkspace, Workspace.CREATOR);
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are visible here.
     */
    public void setAvailableWorkspace(final ArrayList<Workspace> workspaces) {
        this.availableWorkspace = workspaces;
    }

    public ArrayList<Workspace> getAvailableWorkspace() {
        return this.availableWorkspace;
    }

    /**
     * Removes every entry with the given id from both invitee lists, so duplicates and users
     * present in both lists are all removed.
     */
    public void removeUserFromList(final int userId) {
        for (int i = 0; i < this.attendingInvitees.size(); i++) {
            if (this.attendingInvitees.get(i).getUserId() == userId) {
                // Stepping i back re-checks the element that shifted into slot i. With ids [5,5,7]
                // and userId 5, index 0 is removed twice, leaving [7].
                this.attendingInvitees.remove(i--);
            }
        }
        for (int i = 0; i < this.notAttendingInvitees.size(); i++) {
            if (this.notAttendingInvitees.get(i).userId == userId) {
                this.notAttendingInvitees.remove(i--);
            }
        }
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ScheduleBookingInfo createFromParcel(Parcel in) {
            return new ScheduleBookingInfo(in);
        }

        @Override
        public ScheduleBookingInfo[] newArray(int size) {
            return new ScheduleBookingInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.duration);
        dest.writeInt(this.dateIndex);
        dest.writeInt(this.bestIndex);
        dest.writeInt(this.dateMinute);
        dest.writeInt(this.timestamp);

        dest.writeTypedList(this.attendingInvitees);
        dest.writeTypedList(this.notAttendingInvitees);
        dest.writeTypedList(this.availableWorkspace);
    }
}
