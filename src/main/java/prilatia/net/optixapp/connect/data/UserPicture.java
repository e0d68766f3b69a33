/*
 * URLs of one user picture in several sizes and shapes, read from JSON by Gson and passed between
 * Android components as a Parcelable. Each getter except getLarge prefers a high-density "@2x"
 * variant and falls back when that variant is null or empty. The Parcel constructor and
 * writeToParcel must keep the same field order, because strings are read back by position.
 */
package prilatia.net.optixapp.connect.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class UserPicture implements Parcelable {
    @Expose @SerializedName("thumb")    private        String thumb;
    @Expose @SerializedName("thumb@2x") private        String thumb2x;
    /**
     * Read from the JSON key "image", not "large".
     */
    @Expose @SerializedName("image")    private        String large;
    @Expose @SerializedName("xlarge")   private        String xlarge;
    @Expose @SerializedName("large@2x") private        String large2x;
    @Expose @SerializedName("circle")   private        String circle;
    @Expose @SerializedName("round")    private        String round;
    @Expose @SerializedName("circle@2x")    private    String circle2x;

    public UserPicture(String thumb, String thumb2x, String large, String xlarge, String large2x, String circle, String round, String circle2x) {
        this.thumb = thumb;
        this.thumb2x = thumb2x;
        this.large = large;
        this.xlarge = xlarge;
        this.large2x = large2x;
        this.circle = circle;
        this.round = round;
        this.circle2x = circle2x;
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them, so changing one
     * order without the other swaps fields.
     */
    protected UserPicture(Parcel in) {
        thumb = in.readString();
        thumb2x = in.readString();
        large = in.readString();
        xlarge = in.readString();
        large2x = in.readString();
        circle = in.readString();
        round = in.readString();
        circle2x = in.readString();
    }

    @Nullable
    public String getThumb() {
        // TextUtils.isEmpty treats null and "" alike, so thumb2x "" with thumb "a" returns "a".
        return !TextUtils.isEmpty(thumb2x) ? thumb2x : thumb;
    }

    @Nullable
    public String getLarge() {
        return large;
    }

    @Nullable
    public String getXlarge() {
        // The preferred source is large2x, not a dedicated xlarge "@2x" key;
        // ChatConversationDeserializer takes conversation images from here.
        return !TextUtils.isEmpty(large2x) ? large2x : xlarge;
    }

    @Nullable
    public String getCircle() {
        // Three-step fallback: circle2x, then circle, then round whatever its value, so circle2x
        // null with circle "" returns round.
        return !TextUtils.isEmpty(circle2x) ? circle2x : !TextUtils.isEmpty(circle) ? circle : round;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumb);
        dest.writeString(thumb2x);
        dest.writeString(large);
        dest.writeString(xlarge);
        dest.writeString(large2x);
        dest.writeString(circle);
        dest.writeString(round);
        dest.writeString(circle2x);
    }

    /**
     * Creator required by the Parcelable contract so Android can rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<UserPicture> CREATOR = new Parcelable.Creator<UserPicture>() {
        @Override
        public UserPicture createFromParcel(Parcel in) {
            return new UserPicture(in);
        }

        @Override
        public UserPicture[] newArray(int size) {
            return new UserPicture[size];
        }
    };
}
