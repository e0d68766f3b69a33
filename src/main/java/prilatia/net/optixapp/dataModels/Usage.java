/*
 * Parses usage totals and a per-member breakdown from a JSON object and carries them across
 * Android Parcels. Top-level "used", "remaining" and "percentage_used" become the totals. Every
 * other key whose value is an object is treated as a member entry, giving a display name and, when
 * present, a nested Usage built recursively. The three lists are filled independently, so their
 * lengths and positions need not line up.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.utilities.AppUtil;

public class Usage implements Parcelable {
    public double used;
    public double remaining;
    public double percentageUsed;
    public ArrayList<Integer> planMemberId;
    public ArrayList<String> planMemberName;
    public ArrayList<Usage> memberUsage;

    /**
     * Reads the totals and the three lists in writeToParcel's order; memberUsage entries are
     * rebuilt through this same CREATOR.
     */
    public Usage(Parcel in) {
        this.used = in.readDouble();
        this.remaining = in.readDouble();
        this.percentageUsed = in.readDouble();
        this.planMemberId = new ArrayList<>();
        in.readList(this.planMemberId, Integer.class.getClassLoader());
        this.planMemberName = new ArrayList<>();
        in.readList(this.planMemberName, String.class.getClassLoader());
        this.memberUsage = new ArrayList<>();
        in.readTypedList(this.memberUsage, Usage.CREATOR);
    }

    public Usage(JSONObject jsonObject){
        // "used" is read as a string and parsed, and an unparsable value becomes 0. When the key
        // is absent the field keeps Java's default of 0.0.
        if (jsonObject.has("used")){
            String usedString = jsonObject.optString("used");
            try {
                this.used = Double.parseDouble(usedString);
            } catch (NumberFormatException ex){
                this.used = 0;
            }
        }
        this.remaining = 0;
        this.percentageUsed = 0;
        // optDouble yields NaN when the value is present but not numeric.
        if (jsonObject.has("remaining"))
            this.remaining = jsonObject.optDouble("remaining");
        if (jsonObject.has("percentage_used"))
            this.percentageUsed = jsonObject.optDouble("percentage_used");

        this.planMemberId = new ArrayList<>();
        this.planMemberName = new ArrayList<>();
        this.memberUsage = new ArrayList<>();

        // Scans all keys, including the total keys, which are skipped by the object check and,
        // unless numeric, by the id check.
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    JSONObject memberListJSON = (JSONObject) jsonObject.get(key);
                    String name = memberListJSON.optString("name");
                    String surname = memberListJSON.optString("surname");
                    String email = memberListJSON.optString("email");
                    String memberName;
                    // Uses "name surname" only when AppUtil.isNull accepts both parts; otherwise
                    // the email stands in as the name.
                    if (!AppUtil.isNull(name) && !AppUtil.isNull(surname))
                        memberName = name + " " + surname;
                    else
                        memberName = email;

                    this.planMemberName.add(memberName);
                    // Member usage is added only when "usage" is an object, so memberUsage can be
                    // shorter than planMemberName.
                    if (memberListJSON.has("usage")) {
                        Object usage = memberListJSON.get("usage");
                        if (usage instanceof JSONObject) {
                            this.memberUsage.add(new Usage((JSONObject) memberListJSON.get("usage")));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The id is added for any integer-looking key whatever its value type. For example,
            // {"used":"2","12":5} gives planMemberId [12] but no name entry.
            if (AppUtil.isNumberParsableInt(key)) {
                planMemberId.add(Integer.parseInt(key));
            }
        }
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Usage createFromParcel(Parcel in) {
            return new Usage(in);
        }

        @Override
        public Usage[] newArray(int size) {
            return new Usage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.used);
        dest.writeDouble(this.remaining);
        dest.writeDouble(this.percentageUsed);
        dest.writeList(this.planMemberId);
        dest.writeList(this.planMemberName);
        dest.writeTypedList(this.memberUsage);
    }
}
