/*
 * Holds an immutable summary of one booking together with the booking user's name, image and ids,
 * built from explicit values, from a server JSON object or from a Parcel. The JSON constructor
 * takes the workspace id and name from a nested workspace object. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BookingInfoWithUserInfo implements Parcelable {

    public final int bookingId;
    public final String bookingTitle;
    public final int wsId;
    public final String wsName;
    public final int checkinTime;
    public final int checkoutTime;
    public final int userId;
    public final int memberId;
    public final String userFirstname;
    public final String userLastname;
    public final String userImagePath;
    public final int planId;

    /**
     * Copies each argument as given, with none of the defaults the JSON constructor applies.
     */
    public BookingInfoWithUserInfo(int bookingId, String bookingTitle, int wsId, String wsName, int checkinTime, int checkoutTime, int userId, int memberId, String userFirstname, String userLastname, String userImagePath, int planId) {
        this.bookingId = bookingId;
        this.bookingTitle = bookingTitle;
        this.wsId = wsId;
        this.wsName = wsName;
        this.checkinTime = checkinTime;
        this.checkoutTime = checkoutTime;
        this.userId = userId;
        this.memberId = memberId;
        this.userFirstname = userFirstname;
        this.userLastname = userLastname;
        this.userImagePath = userImagePath;
        this.planId = planId;
    }

    /**
     * Missing keys fall back to -1 for ids and timestamps and to empty strings for text. userId
     * and memberId are the exception: optInt without a fallback makes them 0.
     */
    public BookingInfoWithUserInfo(JSONObject jsonObj) {
        bookingId = jsonObj.optInt("booking_id", -1);
        bookingTitle = jsonObj.optString("title", "");

        JSONObject ws = jsonObj.optJSONObject("workspace");
        // Without a workspace object the id is -1 and the name empty; ws_id and name are never
        // looked up at the top level.
        if (ws == null) {
            wsId = -1;
            wsName = "";
        } else {
            wsId = ws.optInt("ws_id", -1);
            wsName = ws.optString("name", "");
        }

        checkinTime = jsonObj.optInt("check_in_timestamp", -1);
        checkoutTime = jsonObj.optInt("check_out_timestamp", -1);
        userId = jsonObj.optInt("user_id");
        memberId = jsonObj.optInt("member_id");
        userFirstname = jsonObj.optString("user_name", "");
        userLastname = jsonObj.optString("user_surname", "");
        userImagePath = jsonObj.optString("user_image", "");
        planId = jsonObj.optInt("plan_id", -1);
    }

    /**
     * Reads the twelve fields in the order writeToParcel writes them; changing one method alone
     * misaligns every later field.
     */
    public BookingInfoWithUserInfo(Parcel in) {
        bookingId = in.readInt();
        bookingTitle = in.readString();
        wsId = in.readInt();
        wsName = in.readString();
        checkinTime = in.readInt();
        checkoutTime = in.readInt();
        userId = in.readInt();
        memberId = in.readInt();
        userFirstname = in.readString();
        userLastname = in.readString();
        userImagePath = in.readString();
        planId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookingId);
        dest.writeString(bookingTitle);
        dest.writeInt(wsId);
        dest.writeString(wsName);
        dest.writeInt(checkinTime);
        dest.writeInt(checkoutTime);
        dest.writeInt(userId);
        dest.writeInt(memberId);
        dest.writeString(userFirstname);
        dest.writeString(userLastname);
        dest.writeString(userImagePath);
        dest.writeInt(planId);
    }

    /**
     * Rebuilds instances through the Parcel constructor, and newArray gives correctly typed arrays
     * for typed-array reads.
     */
    public static final Creator CREATOR = new Creator() {
        public BookingInfoWithUserInfo createFromParcel(Parcel in) {
            return new BookingInfoWithUserInfo(in);
        }

        public BookingInfoWithUserInfo[] newArray(int size) {
            return new BookingInfoWithUserInfo[size];
        }
    };
}
