/*
 * Represents an app user with profile, image paths, plans and organisation-membership fields, and
 * carries them across Android Parcels. Subclasses such as Participant extend the Parcel layout by
 * calling writeToParcel and the Parcel constructor first. Static helpers split names, build
 * initials and test image paths and strings.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.AppUtil;

public class User implements Parcelable {
    public final int userId; //userId
    public int memberId;
    public String typeId;
    public String firstname = "";
    public String lastname = "";
    public String email = "";
    public String title = "";
    public String city = "";
    public String country = "";
    public String phone = "";
    public String imagePath = "";
    public String imageLgPath = "";
    public String imageXLgPath = "";
    public String company = "";
    /**
     * Initialised here so the Parcel constructor can fill it directly with readTypedList.
     */
    public ArrayList<MemberPlan> plans = new ArrayList<>();
    public int status;

    //Organization Members
    public boolean teamAdmin;
    public int orgId;
    public int peopleId;
    public Boolean memberAnonymity;

    /**
     * Starts outside any organisation: not admin, with orgId and peopleId 0.
     */
    public User(int userId) {
        this.userId = userId;

        this.teamAdmin = false;
        this.orgId = 0;
        this.peopleId = 0;
    }

    /**
     * The read order must mirror writeToParcel field for field, since subclasses append their own
     * data after it.
     */
    public User(Parcel in) {
        this.userId = in.readInt();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.email = in.readString();
        this.memberId = in.readInt();
        this.typeId = in.readString();
        this.title = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.phone = in.readString();
        this.imagePath = in.readString();
        this.imageLgPath = in.readString();
        this.imageXLgPath = in.readString();
        this.company = in.readString();
        in.readTypedList(this.plans, MemberPlan.CREATOR);

        this.status = in.readInt();

        this.orgId = in.readInt();
        this.peopleId = in.readInt();
        // teamAdmin travels as an int, 1 for true and 0 for false.
        if (in.readInt() == 1)
            this.teamAdmin = true;
        else
            this.teamAdmin = false;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeString(this.email);
        dest.writeInt(this.memberId);
        dest.writeString(this.typeId);
        dest.writeString(this.title);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.phone);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageLgPath);
        dest.writeString(this.imageXLgPath);
        dest.writeString(this.company);
        dest.writeTypedList(this.plans);

        dest.writeInt(this.status);

        dest.writeInt(this.orgId);
        dest.writeInt(this.peopleId);
        if (teamAdmin)
            dest.writeInt(1);
        else
            dest.writeInt(0);
    }

    /**
     * A null venue gives false; otherwise the venue's hostId must equal this userId.
     */
    public boolean isVenueAdmin(@Nullable final Venue venue) {
        return venue != null && venue.hostId == this.userId;
    }

    /**
     * Decided by the cached account email, not by this object's email field.
     */
    public boolean isDebugUser(Context context) {
        return APIAuthService.getCachedEmailAddress(context).endsWith("company.example");
    }

    /**
     * Joins with a single space even when a part is empty, so "Ann" with an empty lastname gives
     * "Ann ".
     */
    public String getFullName() {
        return this.firstname + " " + this.lastname;
    }

    /**
     * String.split drops trailing empty strings, so a string of only spaces gives an empty array
     * and null is returned. An empty string gives [""], and "Ann Lee" gives ["Ann","Lee"].
     */
    public static String[] splitFullName(String fullname) {
        String[] name = fullname.split(" ");
        if (name.length < 1) {
            name = null;
        }
        return name;
    }

    /**
     * Takes the first letter of each name that AppUtil.isNull accepts, and uses the email's first
     * letter only if neither name contributed. For example, ("ann","lee",x) gives "AL" and
     * (null,null,"bob@x") gives "B".
     */
    public static String getInitial(String firstName, String lastName, String email) {
        String initial = "";
        if (!AppUtil.isNull(firstName))
            initial += firstName.charAt(0);

        if (!AppUtil.isNull(lastName))
            initial += lastName.charAt(0);

        if (!AppUtil.isNull(email) && initial.length() == 0)
            initial += email.charAt(0);

        return initial.toUpperCase();
    }

    public static boolean isUsingDefaultPhoto(String imagePath){
        // Any path containing "null" as a substring, or one of the two avatar markers, counts as
        // the default photo, as do null and empty.
        return imagePath == null || imagePath.length() == 0 || imagePath.contains("sd_avatar_blue") || imagePath.contains("xlarge-user") || imagePath.contains("null");
    }

    /**
     * Returns false for null, for "", and for "null" in any letter case.
     */
    public static boolean isNotNull(@Nullable String str){
        return !TextUtils.isEmpty(str) && !"null".equalsIgnoreCase(str);
    }
}
