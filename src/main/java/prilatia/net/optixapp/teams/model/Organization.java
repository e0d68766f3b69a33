/*
 * Holds one organization (team) record, filled by Gson from the @Expose fields, by hand from a
 * JSONObject, or from a Parcel. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them, so the two must change together. members and memberShips are neither
 * parceled nor read by the JSONObject constructor, so they are null after either of those paths.
 * admin and memberSize carry no @Expose, so a Gson instance that requires the annotation leaves
 * them at their defaults.
 */
package prilatia.net.optixapp.teams.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.connect.directory.Member;

public class Organization implements Parcelable {
  /**
   * -1 marks an unknown id; the JSON constructor also falls back to -1 when org_id is absent.
   */
  @Expose
  @SerializedName("org_id")
  public int organizationId = -1;

  @Expose
  public String name = "";

  @Expose
  public String address = "";

  @Expose
  public String address2 = "";

  @Expose
  public String city = "";

  @Expose
  public String postcode = "";

  @Expose
  public String country = "";

  @Expose
  @SerializedName("tax_number")
  public String taxNumber = "";

  @Expose
  public String profile = "";

  @Expose
  public String industry = "";

  @Expose
  @SerializedName("hq_city")
  public String headquarter = "";

  @Expose
  public String website = "";

  @Expose
  public String twitter = "";

  @Expose
  public String facebook = "";

  @Expose
  public String status = "";

  @Expose
  public String created = "";

  @Expose
  public String hasLogo = "";

  public String admin = "";

  @Expose
  public String logo = "";

  /**
   * The JSON constructor never sets this; it travels through the Parcel as the int written right
   * after logo.
   */
  public int memberSize = -1;

  @Expose
  public String membershipStatus = "";

  @Expose
  public String paymentMethodExempt = "";

  /**
   * Gson may replace this with null; getTeamSpecialty guards against that. The Parcel constructor
   * needs the non-null list this initializer creates, because readStringList fills an existing
   * list.
   */
  @Expose
  @Nullable
  public List<String> specialties = new ArrayList<>();

  /**
   * Filled by Gson from "people" or assigned by TeamDirectoryResponse; it is not parceled, so it
   * is null after the object is passed through an Intent.
   */
  @Expose
  @SerializedName("people")
  @Nullable
  public List<Member> members;

  @Expose
  @SerializedName("memberships")
  @Nullable
  public List<TeamMembership> memberShips;



  /**
   * Every other field keeps its initializer default, so strings are "" and memberSize is -1.
   */
  public Organization(int organizationId) {
    this.organizationId = organizationId;
  }

  /**
   * members and memberShips are not in the parcel and stay null here.
   */
  public Organization(Parcel in) {
    organizationId = in.readInt();
    name = in.readString();
    address = in.readString();
    address2 = in.readString();
    city = in.readString();
    postcode = in.readString();
    country = in.readString();
    taxNumber = in.readString();
    profile = in.readString();
    industry = in.readString();
    headquarter = in.readString();
    website = in.readString();
    twitter = in.readString();
    facebook = in.readString();
    status = in.readString();
    created = in.readString();
    hasLogo = in.readString();
    admin = in.readString();
    logo = in.readString();
    memberSize = in.readInt();
    membershipStatus = in.readString();
    paymentMethodExempt = in.readString();
    in.readStringList(specialties);
  }

  public Organization(JSONObject jsonObj) {
    this(jsonObj, false);
  }

  /**
   * When isTeamCollectionResponse is true, jsonObj is itself the organization object; when false,
   * the organization is nested under "organization". If that key is missing, every field keeps its
   * default.
   */
  public Organization(JSONObject jsonObj, boolean isTeamCollectionResponse) {
    JSONObject jOrganizations;
    if (isTeamCollectionResponse) {
      jOrganizations = jsonObj;
    } else {
      jOrganizations = jsonObj.optJSONObject("organization");
    }

    if (jOrganizations != null) {
      organizationId = jOrganizations.optInt("org_id", -1);
      name = jOrganizations.optString("name", "");
      hasLogo = jOrganizations.optString("has_logo", "");
      logo = jOrganizations.optString("logo", "");
      admin = jOrganizations.optString("admin", "");
      address = jOrganizations.optString("address", "");
      address2 = jOrganizations.optString("address2", "");
      city = jOrganizations.optString("city", "");
      postcode = jOrganizations.optString("postcode", "");
      country = jOrganizations.optString("country", "");
      taxNumber = jOrganizations.optString("tax_number", "");
      profile = jOrganizations.optString("profile", "");
      industry = jOrganizations.optString("industry", "");
      headquarter = jOrganizations.optString("hq_city", "");
      website = jOrganizations.optString("website", "");
      twitter = jOrganizations.optString("twitter", "");
      facebook = jOrganizations.optString("facebook", "");
      status = jOrganizations.optString("status", "");
      created = jOrganizations.optString("created", "");
      membershipStatus = jOrganizations.optString("membership_status", "");
      paymentMethodExempt = jOrganizations.optString("payment_method_exempt", "");
      // A fresh list, so each parse starts empty. A missing array leaves it empty, and a missing
      // entry becomes "".
      specialties = new ArrayList<>();
      JSONArray jsonSpecialties = jsonObj.optJSONArray("specialties");
      if (jsonSpecialties != null) {
        for (int i = 0; i < jsonSpecialties.length(); i++) {
          specialties.add(jsonSpecialties.optString(i, ""));
        }
      }
    }
  }

  /**
   * Android calls this to rebuild an Organization from a Parcel, for example when one is read back
   * from an Intent extra.
   */
  public static final Creator CREATOR = new Creator() {
    @Override
    public Organization createFromParcel(Parcel in) {
      return new Organization(in);
    }

    @Override
    public Organization[] newArray(int size) {
      return new Organization[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Must match the Parcel constructor field for field: two ints (the id first, memberSize after
   * logo), then the strings, then the specialties list.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(organizationId);
    dest.writeString(name);
    dest.writeString(address);
    dest.writeString(address2);
    dest.writeString(city);
    dest.writeString(postcode);
    dest.writeString(country);
    dest.writeString(taxNumber);
    dest.writeString(profile);
    dest.writeString(industry);
    dest.writeString(headquarter);
    dest.writeString(website);
    dest.writeString(twitter);
    dest.writeString(facebook);
    dest.writeString(status);
    dest.writeString(created);
    dest.writeString(hasLogo);
    dest.writeString(admin);
    dest.writeString(logo);
    dest.writeInt(memberSize);
    dest.writeString(membershipStatus);
    dest.writeString(paymentMethodExempt);
    dest.writeStringList(specialties);
  }

  @Nullable
  public String getTwitterUsername() {
    if (twitter == null || "".equals(twitter)) {
      return null;
    }

    if (twitter.startsWith("https://") || twitter.startsWith("http://") || twitter.startsWith("www")) {
      // Its for sure a URL
      String url = twitter;
      while (url.endsWith("/")) {
        url = url.substring(0, url.length() - 1);
      }
      return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    return twitter;
  }

  /**
   * Never returns null, but returns the live list itself rather than a copy when one is set.
   */
  public List<String> getTeamSpecialty() {
    if (specialties == null) {
      return new ArrayList<>();
    }
    return specialties;
  }

  /**
   * Builds a new list of five fixed strings on every call, unrelated to this object's fields.
   */
  public ArrayList<String> fakeFieldData() {
    ArrayList<String> data = new ArrayList<>();
    data.add("Booking keeping");
    data.add("Tax returns");
    data.add("Accountant training");
    data.add("Quickbooks");
    data.add("Freshbooks");
    return data;
  }

}
