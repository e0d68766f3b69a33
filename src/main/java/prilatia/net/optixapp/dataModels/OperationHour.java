/*
 * Describes one weekday's opening hours and turns them into display text. It also carries the
 * hours between Android components as a Parcelable, with the Parcel constructor and writeToParcel
 * using the same field order. Only weekday and day carry Gson's @Expose annotation, so a Gson
 * instance set to require @Expose reads and writes just those two fields.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import prilatia.net.optixapp.utilities.AppUtil;

public class OperationHour implements Parcelable {
    @Expose
    @SerializedName("weekday")
    public int weekday;
    @Expose
    @SerializedName("day")
    public String day;
    /**
     * When isClosed is true, getOperationHourAsString ignores the opening and closing minutes.
     */
    public boolean isClosed;
    public int openingAtDayMinutes;
    public int closingAtDayMinutes;

    public static final Creator<OperationHour> CREATOR = new Creator<OperationHour>() {
        @Override
        public OperationHour createFromParcel(Parcel in) {
            return new OperationHour(in);
        }

        @Override
        public OperationHour[] newArray(int size) {
            return new OperationHour[size];
        }
    };

    public OperationHour(int weekday, String day, boolean isClosed, int openingAtDayMinutes, int closingAtDayMinutes) {
        this.weekday = weekday;
        this.day = day;
        this.isClosed = isClosed;
        this.openingAtDayMinutes = openingAtDayMinutes;
        this.closingAtDayMinutes = closingAtDayMinutes;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, with isClosed stored as a byte: 1
     * for true and 0 for false.
     */
    protected OperationHour(Parcel in) {
        weekday = in.readInt();
        day = in.readString();
        isClosed = in.readByte() != 0;
        openingAtDayMinutes = in.readInt();
        closingAtDayMinutes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weekday);
        dest.writeString(day);
        dest.writeByte((byte) (isClosed ? 1 : 0));
        dest.writeInt(openingAtDayMinutes);
        dest.writeInt(closingAtDayMinutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns "Closed" or a range such as "<open> - <close>", with each end formatted by
     * AppUtil.timeString for the given context.
     */
    public String getOperationHourAsString(Context context) {
        return isClosed ? "Closed" : AppUtil.timeString(context, openingAtDayMinutes) + " - " +
                AppUtil.timeString(context, closingAtDayMinutes);
    }
}
