/*
 * Holds the sign-in profile handed over by a social provider and carries it between Android
 * components as a Parcelable. The provider enum maps each provider to the numeric id the server
 * uses, while parcels store the enum's ordinal instead. writeToParcel and the parcel constructor
 * must keep the same field order. getHash combines the social id and the email into an MD5 digest
 * for the server.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import prilatia.net.optixapp.utilities.MD5;

/**
 * The profile a social provider (Facebook, LinkedIn, Google) returned for the member signing in. Any of
 * the strings but the id may be null or empty.
 */
public final class SocialLoginUserInfo implements Parcelable {

    /**
     * The providers, with the ids the server knows them by.
     */
    public enum ProviderId {
        /**
         * The id passed to the constructor is what getProviderId returns, and it differs from the
         * ordinal: FACEBOOK has ordinal 0 and id 1.
         */
        FACEBOOK(1),
        LINKEDIN(2),
        GOOGLE(3);

        public final int id;

        ProviderId(int id) {
            this.id = id;
        }
    }

    private final ProviderId providerId;
    private final String socialId;
    private final String email;
    private final String firstname;
    private final String lastname;
    private final String city;
    private final String country;
    private final String title;
    private final String pictureUrl;

    public SocialLoginUserInfo(ProviderId providerId, String socialId, String email, String firstname,
                               String lastname, String city, String country, String title,
                               String pictureUrl) {
        this.providerId = providerId;
        this.socialId = socialId;
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
        this.city = city;
        this.country = country;
        this.title = title;
        this.pictureUrl = pictureUrl;
    }

    private SocialLoginUserInfo(Parcel in) {
        // The ordinal written by writeToParcel indexes values(), so reordering or removing
        // constants changes which provider an ordinal maps to; with the current order, 2 reads
        // back as GOOGLE.
        providerId = ProviderId.values()[in.readInt()];
        socialId = in.readString();
        email = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        city = in.readString();
        country = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
    }

    /**
     * The provider's id as the server expects it in "provider_id".
     */
    public int getProviderId() {
        return providerId.id;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getTitle() {
        return title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * MD5 of the social id followed by the email, so the server can check the pair was not
     * altered.
     */
    public String getHash() {
        // Java string concatenation turns a null socialId or email into the text "null" before
        // hashing, so id "7" with a null email hashes "7null".
        return MD5.md5(socialId + email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is written, not the server id; a null providerId throws here.
        dest.writeInt(providerId.ordinal());
        dest.writeString(socialId);
        dest.writeString(email);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(title);
        dest.writeString(pictureUrl);
    }

    public static final Creator<SocialLoginUserInfo> CREATOR = new Creator<SocialLoginUserInfo>() {
        @Override
        public SocialLoginUserInfo createFromParcel(Parcel in) {
            return new SocialLoginUserInfo(in);
        }

        @Override
        public SocialLoginUserInfo[] newArray(int size) {
            return new SocialLoginUserInfo[size];
        }
    };
}
