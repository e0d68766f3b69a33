/*
 * Extends User with invitation data and two extra image paths, and carries them across Android
 * Parcels. The Parcel layout writes all User fields first, then the four Participant fields, so
 * the read and write sequences must match exactly. A Participant can also be built from an
 * existing User, which copies the profile and organisation fields onto a new instance.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class Participant extends User {
    public String imageThumbPath;
    public String imageXLargePath;

    public enum InvitationStatus {
        ATTENDING,
        NOT_ATTENDING,
        MAYBE,
        UNKNOWN,
        NEW
    }
    public static int INVITATION_STATUS_PENDING = 1;
    public static int INVITATION_STATUS_GOING = 2;
    public static int INVITATION_STATUS_NOT_GOING = 3;
    public static int INVITATION_STATUS_MAYBE = 4;

    public InvitationStatus invitationStatus;
    public String invitationStatusMsg;

    public Participant(int userId) {
        super(userId);
    }

    public Participant(User user) {
        super(user.userId);

        // Copies only the listed profile and organisation fields; phone, company, plans, memberId
        // and status keep their defaults.
        this.firstname = user.firstname;
        this.lastname = user.lastname;
        this.title = user.title;
        this.email = user.email;
        this.city = user.city;
        this.country = user.country;
        this.imagePath = user.imagePath;
        this.imageLgPath = user.imageLgPath;

        // The thumbnail and extra-large paths start out equal to the user's normal and large image
        // paths.
        this.imageThumbPath = user.imagePath;
        this.imageXLargePath = user.imageLgPath;

        this.teamAdmin = user.teamAdmin;
        this.peopleId = user.peopleId;
        this.orgId = user.orgId;
    }

    /**
     * Reads the User part through super first, then status, message, thumbnail and extra-large
     * path, in the same order writeToParcel writes them.
     */
    public Participant(Parcel in) {
        super(in);
        String status = in.readString();
        // The status travels as its enum constant name. A null name restores null, and a name
        // outside the enum makes valueOf throw IllegalArgumentException.
        this.invitationStatus = status == null ? null : InvitationStatus.valueOf(status);
        this.invitationStatusMsg = in.readString();
        this.imageThumbPath = in.readString();
        this.imageXLargePath = in.readString();
    }

    /**
     * Declared with User return types but builds Participant objects, so unparcelling through this
     * creator yields Participant instances.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public User createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public User[] newArray(int size) {
            return new Participant[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.invitationStatus == null ? null : this.invitationStatus.name());
        dest.writeString(this.invitationStatusMsg);
        dest.writeString(this.imageThumbPath);
        dest.writeString(this.imageXLargePath);
    }

    public static Participant changeUsertoParticipant(User user){
        return new Participant(user);
    }
}
