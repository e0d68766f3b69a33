/*
 * Holds one user's profile, mostly as string fields, and passes it between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR calls that constructor. Skills are kept as one raw string: setSkills normalizes it,
 * getSkills strips bracket and quote characters from it, and hasSkills and getSkillsAsList build
 * on that result. Display helpers join the name parts, pick the largest available image URL and
 * fall back to a string resource when the bio is empty.
 */
package prilatia.net.optixapp.dataModels;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.AppUtil;

public class UserDetail implements Parcelable {
    public final int userId;
    public String name;
    public String surname;
    public String title;
    public String profession;
    public String bio;
    public String education;
    public String company;
    public String dob;
    public String email;
    public String emailVerified;
    public String mobileVerified;
    public String phone;
    public String city;
    public String country;
    public String timezone;
    public String timezoneOffset;
    public String skype;
    public String twitter;
    public String linkedin;
    public String facebook;
    public String google;
    public String website;
    public String status;
    public String completeness;
    public String newsletter;
    public String promos;
    public String created;
    public String termsVersion;
    public String image;
    public String password;
    public String roundImage;
    public String largeImage;
    public String largeImageTwoTimes;
    public String xlargeImage;
    public String xlargeImageTwoTimes;
    /**
     * typeId starts as an empty string, while the other string fields stay null until they are
     * assigned.
     */
    public String typeId = "";
    /**
     * Kept private so that writes go through setSkills; a UserDetail built from a user id alone
     * leaves this null.
     */
    private String skills;
    /**
     * Starts as the shared immutable empty list; the Parcel constructor replaces it with the list
     * that createTypedArrayList builds.
     */
    public List<Organization> teams = Collections.emptyList();
    /**
     * Only userId, name and surname are initialized here, so every other string field and skills
     * begin as null.
     */
    public UserDetail(int userId)
    {
        this.userId = userId;
        this.name = "";
        this.surname = "";
    }

    /**
     * Reads must mirror writeToParcel field for field, including emailVerified, phone,
     * mobileVerified, whose order differs from the declarations; changing one side alone shifts
     * every later field.
     */
    protected UserDetail(Parcel in) {
        userId = in.readInt();
        typeId = in.readString();
        name = in.readString();
        surname = in.readString();
        title = in.readString();
        profession = in.readString();
        bio = in.readString();
        education = in.readString();
        skills = in.readString();
        company = in.readString();
        dob = in.readString();
        email = in.readString();
        emailVerified = in.readString();
        phone = in.readString();
        mobileVerified = in.readString();
        city = in.readString();
        country = in.readString();
        timezone = in.readString();
        timezoneOffset = in.readString();
        skype = in.readString();
        twitter = in.readString();
        linkedin = in.readString();
        facebook = in.readString();
        google = in.readString();
        website = in.readString();
        status = in.readString();
        completeness = in.readString();
        newsletter = in.readString();
        promos = in.readString();
        created = in.readString();
        termsVersion = in.readString();
        image = in.readString();
        password = in.readString();
        roundImage = in.readString();
        largeImage = in.readString();
        largeImageTwoTimes = in.readString();
        xlargeImage = in.readString();
        xlargeImageTwoTimes = in.readString();
        // Teams come last in both directions and are rebuilt with Organization.CREATOR.
        teams = in.createTypedArrayList(Organization.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(typeId);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(title);
        dest.writeString(profession);
        dest.writeString(bio);
        dest.writeString(education);
        dest.writeString(skills);
        dest.writeString(company);
        dest.writeString(dob);
        dest.writeString(email);
        dest.writeString(emailVerified);
        dest.writeString(phone);
        dest.writeString(mobileVerified);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(timezone);
        dest.writeString(timezoneOffset);
        dest.writeString(skype);
        dest.writeString(twitter);
        dest.writeString(linkedin);
        dest.writeString(facebook);
        dest.writeString(google);
        dest.writeString(website);
        dest.writeString(status);
        dest.writeString(completeness);
        dest.writeString(newsletter);
        dest.writeString(promos);
        dest.writeString(created);
        dest.writeString(termsVersion);
        dest.writeString(image);
        dest.writeString(password);
        dest.writeString(roundImage);
        dest.writeString(largeImage);
        dest.writeString(largeImageTwoTimes);
        dest.writeString(xlargeImage);
        dest.writeString(xlargeImageTwoTimes);
        dest.writeTypedList(teams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };

    /**
     * The raw field is checked first because getSkills calls replaceAll on it, which would throw
     * NullPointerException on null; the second check rejects strings that become empty after
     * stripping, e.g. "[]".
     */
    public boolean hasSkills(){
        if (TextUtils.isEmpty(skills) || TextUtils.isEmpty(getSkills()))
            return false;
        if (getSkills().split(",").length > 0)
            return true;
        else
            return false;
    }

    public List<String> getSkillsAsList(){
        if (!hasSkills())
            return Collections.emptyList();
        // Example: skills ["Java", " Design",""] strips to Java, Design, and splitting drops the
        // trailing empty piece, so trimming gives [Java, Design]; blank pieces between commas are
        // skipped.
        List<String> items = Arrays.asList(getSkills().split(","));
        ArrayList<String> list = new ArrayList<String>();
        for(String item : items){
            String s = item.trim();
            if(s.length() > 0)
                list.add(s);
        }
        return list;
    }

    public String getSkills(){
        // Removes every [, ] and " character, so a JSON-array-shaped string like ["a","b"] becomes
        // a,b.
        return skills.replaceAll("\\[","").replaceAll("\\]","").replaceAll("\"","");
    }

    /**
     * Null, the literal text "null" and the empty string are all stored as ""; any other value is
     * kept unchanged.
     */
    public void setSkills(String skills) {
        if(skills == null || skills.equals("null")|| skills.equals(""))
            this.skills = "";
        else
            this.skills = skills;
    }

    public String getFullName()
    {
        // The space is added only when AppUtil.isNull rejects name, and surname is dropped when it
        // is rejected; e.g. "Ana" and "Lee" give "Ana Lee".
        return name + (AppUtil.isNull(name) ? "" : " ")
                       + (AppUtil.isNull(surname) ? "" : surname);
    }

    @Nullable
    public String getLargestProfileImageUrl()
    {
        // Candidates are tried from the largest size down, and the first that AppUtil.isNull does
        // not reject wins; null means no image field is set.
        final String profileImage;
        if (!AppUtil.isNull(xlargeImageTwoTimes))
            profileImage = xlargeImageTwoTimes;
        else if (!AppUtil.isNull(xlargeImage))
            profileImage = xlargeImage;
        else if (!AppUtil.isNull(largeImageTwoTimes))
            profileImage = largeImageTwoTimes;
        else if (!AppUtil.isNull(largeImage))
            profileImage = largeImage;
        else if (!AppUtil.isNull(image))
            profileImage = image;
        else
            profileImage = null;

        return profileImage;
    }

    @NonNull
    public String getBio(Resources resources)
    {
        // The placeholder resource is formatted with the user's first name.
        return AppUtil.isNull(bio) ?
                resources.getString(R.string.user_profile_empty_bio_placeholder, name) :
                bio;
    }

    public enum VerificationType
    {
        Email, Mobile, Facebook, LinkedIn
    }
}
