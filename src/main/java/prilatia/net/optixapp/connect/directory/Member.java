/*
 * Record of one directory member, moved between three forms. It travels as Gson JSON through the
 * @Expose fields, as an Android Parcel through writeToParcel and the Parcel constructor, and as
 * SQLite rows through toPairs and the Cursor constructor. The parcel form keeps presence and
 * images, but the row form drops them, so members read from a Cursor always come back with an
 * empty-status Presence and no images. Identity is userId alone while sorting is by first name, so
 * equality and ordering can disagree.
 */
package prilatia.net.optixapp.connect.directory;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import prilatia.net.optixapp.dataModels.Image;
import prilatia.net.optixapp.utilities.AppUtil;

public final class Member implements Parcelable,
        Comparable<Member> {
    /**
     * Android uses this to rebuild members and member arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    public final static String MEMBER_STATE_IN_VENUE = "in_venue";
    public final static String MEMBER_STATE_IN_LOCATION = "in_location";
    public final static String MEMBER_STATE_AWAY = "away";
    public final static String MEMBER_STATE_UNKNOWN = "unknown";

    /**
     * The two ids use snake_case JSON keys and imageUrl reads the "image" key; the other fields
     * use their own Java names as keys.
     */
    @Expose
    @SerializedName("member_id")
    private final int memberId;
    @Expose
    @SerializedName("user_id")
    private final int userId;
    @Nullable
    @Expose
    private final String name;
    @Nullable
    @Expose
    private final String surname;
    @Nullable
    @Expose
    private final String email;
    @Nullable
    @Expose
    @SerializedName("image")
    private final String imageUrl;
    @Nullable
    @Expose
    private final String status;
    @Nullable
    @Expose
    private final String type;

    @Nullable
    @Expose
    private final String profession;
    @Nullable
    @Expose
    private final String company;
    @Nullable
    @Expose
    private final String title;
    /**
     * Both public constructors set a Presence with an empty status, so a null here can only come
     * from Gson or a parcel.
     */
    @Nullable
    @Expose
    private final Presence presence;
    /**
     * Not final and not set by either public constructor, which leave it null; only Gson or a
     * parcel fill it.
     */
    @Nullable
    @SerializedName("images")
    @Expose
    private Image images;

    public Member(
            int memberId,
            int userId,
            @Nullable String name,
            @Nullable String surname,
            @Nullable String email,
            @Nullable String imageUrl,
            @Nullable String status,
            @Nullable String type,
            @Nullable String profession,
            @Nullable String company,
            @Nullable String title) {
        this.memberId = memberId;
        this.userId = userId;
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.imageUrl = imageUrl;
        this.status = status;
        this.type = type;
        this.profession = profession;
        this.company = company;
        this.title = title;
        // Presence starts with an empty status and no location, and images stays null.
        this.presence = new Presence("");
        this.images = null;
    }

    // constructor for cursor
    public Member(Cursor cursor) {
        memberId = cursor.getInt(cursor.getColumnIndex("member_id"));
        userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        surname = cursor.getString(cursor.getColumnIndex("surname"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        status = cursor.getString(cursor.getColumnIndex("status"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        profession = cursor.getString(cursor.getColumnIndex("profession"));
        company = cursor.getString(cursor.getColumnIndex("company"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        this.presence = new Presence("");
        this.images = null;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, nine strings, then presence and
     * images. Changing one side alone shifts every later field.
     */
    protected Member(Parcel in) {
        memberId = in.readInt();
        userId = in.readInt();
        name = in.readString();
        surname = in.readString();
        email = in.readString();
        imageUrl = in.readString();
        status = in.readString();
        type = in.readString();
        profession = in.readString();
        company = in.readString();
        title = in.readString();
        presence = in.readParcelable(Presence.class.getClassLoader());
        images = in.readParcelable(Image.class.getClassLoader());
    }

    public int getMemberId() {
        return memberId;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        // Falls back to images.getLarge() only when AppUtil.isNull(imageUrl) holds and a large
        // image exists. For example, a null imageUrl with a large image "x.jpg" gives "x.jpg",
        // while a set imageUrl always wins.
        return AppUtil.isNull(imageUrl) && images !=null && images.getLarge() != null? images.getLarge(): imageUrl;
    }

    public Image getImages() {
        return images;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getProfession() {
        return profession;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public String getFullName() {
        // Adds the space only after a present name. "Ana" plus "Lee" gives "Ana Lee", a null name
        // with "Lee" gives "Lee", and "Ana" with no surname gives "Ana " with a trailing space.
        return (AppUtil.isNull(name) ? "" : name) + (AppUtil.isNull(name) ? "" : " ") + (AppUtil.isNull(surname) ? "" : surname);
    }

    public String getFullInitial() {
        // Works like getFullName but keeps only the first character of the surname, so "Ana" plus
        // "Lee" gives "Ana L".
        return (AppUtil.isNull(name) ? "" : name) + (AppUtil.isNull(name) ? "" : " ") + (AppUtil.isNull(surname) ? "" : surname.substring(0,1));
    }


    @Nullable
    public Presence getPresence() {
        return presence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {

        // Field order here must match the read order of the Parcel constructor; the flags are
        // passed on to the nested parcelables.
        dest.writeInt(memberId);
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(email);
        dest.writeString(imageUrl);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(profession);
        dest.writeString(company);
        dest.writeString(title);
        dest.writeParcelable(presence, i);
        dest.writeParcelable(images, i);
    }

    /**
     * Stores the eleven scalar fields under the column names the Cursor constructor reads.
     * image_url stores getImageUrl(), so a member known only by images.large is saved with that
     * URL. Presence and images are not written.
     */
    public ContentValues toPairs() {
        ContentValues cv = new ContentValues();
        cv.put("member_id", getMemberId());
        cv.put("user_id", getUserId());
        cv.put("name", getName());
        cv.put("surname", getSurname());
        cv.put("email", getEmail());
        cv.put("image_url", getImageUrl());
        cv.put("status", getStatus());
        cv.put("type", getType());
        cv.put("profession", getProfession());
        cv.put("company", getCompany());
        cv.put("title", getTitle());

        return cv;
    }

    @Override
    public String toString() {
        return "Member{" +
                "memberId=" + memberId +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                '}';
    }

    @Override
    @SuppressLint("EqualsGetClass")
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match rather than instanceof; because Member is final, the two
        // tests agree here.
        if (o == null || getClass() != o.getClass()) return false;

        Member member = (Member) o;

        // Identity is userId alone: two members with the same userId but different memberId or
        // names are equal, and hashCode returns that same userId to stay consistent.
        return userId == member.userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }

    /**
     * Two empty or null names compare as 0. An empty or null name sorts after any non-empty one.
     * Otherwise case-sensitive String order applies, so "Zoe" comes
     * before "adam".
     */
    @Override
    public int compareTo(@NonNull Member o) {
        // Compares names only, so two members with equal names but different userIds give 0 even
        // though equals treats them as different.
        return TextUtils.isEmpty(getName()) && TextUtils.isEmpty(o.getName())
                ? 0
                : TextUtils.isEmpty(getName())
                ? 1
                : TextUtils.isEmpty(o.getName())
                ? -1
                : getName().compareTo(o.getName());
    }

    /**
     * Holds a presence status plus an optional location; status is final, while location is a
     * public mutable field that starts null.
     */
    public static final class Presence implements Parcelable {
        @Expose
        public final String status;

        @Nullable
        @Expose
        public Location location;

        public Presence(String status) {
            this.status = status;
            this.location = null;
        }

        /**
         * Reads status, then location, in the order writeToParcel uses.
         */
        protected Presence(Parcel in) {
            status = in.readString();
            location = in.readParcelable(Location.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeParcelable(location, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Presence> CREATOR = new Creator<Presence>() {
            @Override
            public Presence createFromParcel(Parcel in) {
                return new Presence(in);
            }

            @Override
            public Presence[] newArray(int size) {
                return new Presence[size];
            }
        };
    }

    /**
     * A location with an integer id and a name, parcelled as an int then a string in both
     * directions.
     */
    public static final class Location implements Parcelable {
        @Expose
        public final int id;
        @Expose
        public final String name;

        public Location(int id, String name) {
            this.id = id;
            this.name = name;
        }

        protected Location(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(id);
            parcel.writeString(name);
        }

    }

    public boolean hasImages() {
        // True when images was set, by Gson or a parcel; both public constructors leave it null.
        return images != null;
    }
}
