/*
 * Holds one access entry of a plan, built either from a JSON object or from a Parcel, and written
 * back to a Parcel. The JSON constructor normalizes the credit and unit fields and wraps an
 * optional usage object in a one-element list. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Access implements Parcelable {

    public int planId;
    public String venueId;
    public String locationId;
    public String name;
    public String workspaceTypeId;
    public String workspaceId;
    public float credit;
    public CreditUnit unit;
    public float price;
    public float memberDiscount;
    public String workspaceName;
    public String workspaceType;
    public ArrayList<Usage> usages;

    public Access(Parcel in) {
        planId = in.readInt();
        venueId = in.readString();
        locationId = in.readString();
        name = in.readString();
        workspaceTypeId = in.readString();
        workspaceId = in.readString();
        credit = in.readFloat();
        // valueOf needs the exact constant name that writeToParcel wrote; any other string throws
        // IllegalArgumentException.
        unit = CreditUnit.valueOf(in.readString());
        price = in.readFloat();
        memberDiscount = in.readFloat();
        workspaceName = in.readString();
        workspaceType = in.readString();
        usages = new ArrayList<>();
        in.readTypedList(usages, Usage.CREATOR);
    }

    public static final Creator<Access> CREATOR = new Creator<Access>() {
        @Override
        public Access createFromParcel(Parcel in) {
            return new Access(in);
        }

        @Override
        public Access[] newArray(int size) {
            return new Access[size];
        }
    };

    public Access(JSONObject jsonObject) {
        planId = jsonObject.optInt("plan_id");
        venueId = jsonObject.optString("venue_id");
        locationId = jsonObject.optString("location_id");
        name = jsonObject.optString("name");
        workspaceTypeId = jsonObject.optString("ws_type");
        workspaceId = jsonObject.optString("ws_id");
        // An "unlimited" credit, in any letter case, is stored as -1; otherwise the number is
        // read. A missing credit gets the "-1" default string, which is not "unlimited", and then
        // 0.0 from optDouble.
        if (jsonObject.optString("credit", "-1").toLowerCase().compareTo("unlimited") == 0)
            credit = -1;
        else
            credit = (float)jsonObject.optDouble("credit", 0.0);
        // Only "days" and "hours" (case-insensitive) pick a time unit; anything else, including a
        // missing unit, becomes CAD.
        String unitObj = jsonObject.optString("unit","").toLowerCase();
        if (unitObj.compareTo("days") == 0)
            unit = CreditUnit.Days;
        else if (unitObj.compareTo("hours") == 0)
            unit = CreditUnit.Hours;
        else
            unit = CreditUnit.CAD;
        price = (float)jsonObject.optDouble("price", 0.0);
        memberDiscount = (float)jsonObject.optDouble("member_discount", 0.0);
        workspaceName = jsonObject.optString("workspace_name");
        workspaceType = jsonObject.optString("workspace_type");

        usages = new ArrayList<>();
        // The list always exists. It gets one Usage only when "usage" holds a JSON object, and it
        // stays empty when the key is missing or its value is not an object.
        if (jsonObject.has("usage")) {
            JSONObject obj = jsonObject.optJSONObject("usage");
            if (obj != null) {
                Usage usage = new Usage(obj);
                usages.add(usage);
            }
        }
    }

    public enum CreditUnit {
        Days,
        Hours,
        CAD
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(planId);
        dest.writeString(venueId);
        dest.writeString(locationId);
        dest.writeString(name);
        dest.writeString(workspaceTypeId);
        dest.writeString(workspaceId);
        dest.writeFloat(credit);
        dest.writeString(unit.name());
        dest.writeFloat(price);
        dest.writeFloat(memberDiscount);
        dest.writeString(workspaceName);
        dest.writeString(workspaceType);
        // Pairs with readTypedList and Usage.CREATOR in the Parcel constructor.
        dest.writeTypedList(usages);
    }
}
