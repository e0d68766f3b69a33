/*
 * Represents a subscriber record with ids, a start and end timestamp, and name and email, built
 * from server JSON or restored from an Android Parcel. The Parcel constructor and writeToParcel
 * use the same order: five ints, then three strings.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Subscriber implements Parcelable {
    public int opId;
    public int peopleId;
    public int startTimestamp;
    public int endTimestamp;
    public int userId;
    public String name;
    public String surname;
    public String email;

    /**
     * The read order must stay identical to writeToParcel: opId, peopleId, start, end, userId,
     * name, surname, email.
     */
    public Subscriber(Parcel in) {
        this.opId = in.readInt();
        this.peopleId = in.readInt();
        this.startTimestamp = in.readInt();
        this.endTimestamp = in.readInt();
        this.userId = in.readInt();
        this.name = in.readString();
        this.surname = in.readString();
        this.email = in.readString();
    }

    /**
     * Missing numeric keys become -1, so -1 marks an absent id or timestamp.
     */
    public Subscriber(JSONObject jsonObject){
        this.opId = jsonObject.optInt("op_id", -1);
        this.peopleId = jsonObject.optInt("people_id", -1);
        this.startTimestamp = jsonObject.optInt("start_timestamp", -1);
        this.endTimestamp = jsonObject.optInt("end_timestamp", -1);
        this.userId = jsonObject.optInt("user_id", -1);

        // org.json optString returns an empty string when a key is missing.
        this.name = jsonObject.optString("name");
        this.surname = jsonObject.optString("surname");
        this.email = jsonObject.optString("email");
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Subscriber createFromParcel(Parcel in) {
            return new Subscriber(in);
        }

        @Override
        public Subscriber[] newArray(int size) {
            return new Subscriber[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.opId);
        dest.writeInt(this.peopleId);
        dest.writeInt(this.startTimestamp);
        dest.writeInt(this.endTimestamp);
        dest.writeInt(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.surname);
        dest.writeString(this.email);
    }
}
