/*
 * Parcelable holder for a single directory-listing flag that Gson reads from list_on_directory as
 * a string; only the exact string "1" counts as listed.
 */
package prilatia.net.optixapp.teams.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeamMembership implements Parcelable {
  @Expose
  @SerializedName("list_on_directory")
  public String listOnDirectory = "";

  /**
   * The parcel holds this one string only, so this reader and writeToParcel stay symmetric.
   */
  public TeamMembership(Parcel in) {
    listOnDirectory = in.readString();
  }

  /**
   * "1" gives true; null, "0", "true" or any other value gives false.
   */
  public boolean listOnTeamDirectory() {
    return listOnDirectory != null && listOnDirectory.equals("1");
  }

  public static final Creator<TeamMembership> CREATOR = new Creator<TeamMembership>() {
    @Override
    public TeamMembership createFromParcel(Parcel in) {
      return new TeamMembership(in);
    }

    @Override
    public TeamMembership[] newArray(int size) {
      return new TeamMembership[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(listOnDirectory);
  }
}
