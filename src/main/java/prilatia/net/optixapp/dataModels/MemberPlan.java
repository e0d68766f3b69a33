/*
 * Holds one membership or organization plan read from a server JSON object, and carries it between
 * Android components as a Parcelable. The JSON constructor turns missing or sentinel values into
 * defaults, mostly -1 for ids and times and empty strings or zero elsewhere, and builds the nested
 * access and subscriber lists. The Parcel constructor and writeToParcel must list the fields in
 * exactly the same order, because a Parcel has no field names. Static helpers filter plan lists
 * for a workspace booking or a location, convert plan types to and from strings, and add a
 * location name to plan names. Instance helpers format the period and price for display.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class MemberPlan implements Parcelable{
    /**
     * Sentinel id for "no plan"; the JSON constructor also uses -1 when plan_id is absent.
     */
    public static final int NO_PLAN_ID = -1;
    /**
     * How credit is counted. The JSON constructor maps "days" and "hours" and puts every other
     * unit, including a missing one, under MONEY.
     */
    public enum CreditUnit{
        DAY, HOUR, MONEY;
    }
    /**
     * Values for the status field. status itself defaults to 0, which matches none of them.
     */
    public static int MEMBERPLAN_ACCEPTED = 1;
    public static int MEMBERPLAN_PENDING = 2;
    public static int MEMBERPLAN_DECLINED = 3;

    // data fields for this member plan
    public int planId;
    public String planName;
    public String description;
    public int venueId;
    public int locationId;
    public int parentId = -1;
    /**
     * The JSON constructor sets these to null; they get values only from a Parcel or by direct
     * assignment.
     */
    public String parentName = null;
    public String parentDescription = null;
    public float credit = -1; // -1 means unlimited
    public CreditUnit creditUnit;
    public String workspaceType;
    public int wsId = -1;
    public int wsTypeId = -1;
    public int mpId = -1;
    public int opId = -1;
    public int orgId = -1;
    /**
     * Read from start_timestamp and end_timestamp. filterMemberPlans compares them directly with
     * its check-in and check-out values, so they must use the same units. An expiry of -1 means
     * the plan has no end.
     */
    public int effectiveDate = -1;
    public int expiryDate = -1;
    /**
     * -1 means there is no fixed contract length; see hasFixedContractDuration and
     * timePeriodReadable.
     */
    public int durationInDays = -1;
    public float creditUsed = 0;
    public float creditRemaining = 0;
    /**
     * Compared case-insensitively with the PERIOD_ constants below; any other value is shown as it
     * stands.
     */
    public String period = "";
    public float planPrice = 0;
    public float price = 0;
    public float total = 0;
    public float discount = 0;
    public int status = 0;
    public int privatePlan = 0;
    public String setupFee;
    public String deposit;
    public String specialTerms;
    public String restrictions;
    public int individualUsage = 0;
    public float memberDiscount;
    public ArrayList<Access> accessArrayList;
    public ArrayList<Subscriber> subscriberArrayList;

    /**
     * Not read from JSON, so it stays true unless it is assigned directly or restored from a
     * Parcel.
     */
    public boolean isPlanAdmin = true;


    public MemberPlan() {
    }

    /**
     * Reads each field with opt* calls, so a missing key gives a default instead of an exception.
     */
    public MemberPlan(JSONObject userPlanJson) {
        super();

        planId = userPlanJson.optInt("plan_id", -1);
        planName = userPlanJson.optString("name", "");
        description = userPlanJson.optString("description", "");
        venueId = userPlanJson.optInt("venue_id", -1);
        locationId = userPlanJson.optInt("location_id", -1);

        // "unlimited" in any case gives -1. Any other value is read as a number, and an absent key
        // gives 0, not unlimited. For example, "Unlimited" gives -1, 5 gives 5.0, and no key gives
        // 0.
        if (userPlanJson.optString("credit", "-1").toLowerCase().compareTo("unlimited") != 0) {
            credit = (float) userPlanJson.optDouble("credit", 0);
        } else {
            credit = -1;
        }

        // For example, "Hours" gives HOUR, while "minutes" or an empty unit gives MONEY.
        String unit = userPlanJson.optString("unit", "").toLowerCase();
        if (unit.compareTo("days") == 0) {
            creditUnit = CreditUnit.DAY;
        } else if (unit.compareTo("hours") == 0) {
            creditUnit = CreditUnit.HOUR;
        } else {
            creditUnit = CreditUnit.MONEY;
        }

        parentId = userPlanJson.optInt("parent_id", -1);
        parentName = null;
        parentDescription = null;
        workspaceType = userPlanJson.optString("workspace_type", "");
        wsId = userPlanJson.optInt("ws_id", -1);
        wsTypeId = userPlanJson.optInt("ws_type_id", -1);
        mpId = userPlanJson.optInt("mp_id", -1);
        opId = userPlanJson.optInt("op_id", -1);
        // org_id is read only when op_id is present and non-negative; otherwise orgId keeps -1.
        if (opId >= 0) {
            orgId = userPlanJson.optInt("org_id", -1);
        }
        effectiveDate = userPlanJson.optInt("start_timestamp", -1);
        expiryDate = userPlanJson.optInt("end_timestamp", -1);
        // A zero or negative end_timestamp is treated the same as a missing one, so expiryDate is
        // either positive or -1.
        if (expiryDate <= 0) {
            expiryDate = -1;
        }
        durationInDays = userPlanJson.optInt("end_days", -1);
        // If "usage" is not a JSON object, optJSONObject returns null and the optDouble call
        // throws. The catch logs this and leaves the usage values at 0.
        if (userPlanJson.has("usage")) {
            try {
                creditUsed = (float) userPlanJson.optJSONObject("usage").optDouble("used", 0);
                creditRemaining = (float) userPlanJson.optJSONObject("usage").optDouble("remaining", 0);
            } catch (NullPointerException nullPointer) {
                Log.i("memberplan", "null pointer");
            }
        }
        period = userPlanJson.optString("period", "");
        discount = (float) userPlanJson.optDouble("discount", 0);
        memberDiscount = (float) userPlanJson.optDouble("member_discount", 0);
        planPrice = (float) userPlanJson.optDouble("plan_price", 0);
        price = (float) userPlanJson.optDouble("price", 0);
        total = (float) userPlanJson.optDouble("total", 0);
        status = userPlanJson.optInt("status", 0);
        privatePlan = userPlanJson.optInt("private", 0);
        // Both lists are always created, so after this constructor they are empty rather than null
        // when the JSON has no entries.
        accessArrayList = new ArrayList<>();
        if (userPlanJson.has("access")) {
            JSONArray jsonArray = userPlanJson.optJSONArray("access");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    accessArrayList.add(new Access(jsonObject));
                }
            }
        }

        subscriberArrayList = new ArrayList<>();
        if (userPlanJson.has("subscribers")) {
            JSONArray jsonArray = userPlanJson.optJSONArray("subscribers");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    subscriberArrayList.add(new Subscriber(jsonObject));
                }
            }
        }

        // These three fields stay null when their keys are absent, unlike restrictions, which
        // defaults to "".
        if (userPlanJson.has("setup_fee")) {
            setupFee = userPlanJson.optString("setup_fee");
        }

        if (userPlanJson.has("deposit")) {
            deposit = userPlanJson.optString("deposit");
        }

        if (userPlanJson.has("terms")) {
            specialTerms = userPlanJson.optString("terms");
        }

        if (userPlanJson.has("individual_usage")) {
            individualUsage = userPlanJson.optInt("individual_usage");
        }


        restrictions = userPlanJson.optString("restrictions", "");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only will shift every value after it.
     */
    public MemberPlan (Parcel in){
        planId = in.readInt();
        planName =in.readString();
        description = in.readString();
        venueId = in.readInt();
        locationId = in.readInt();
        parentId = in.readInt();
        parentName =in.readString();
        parentDescription = in.readString();
        credit = in.readFloat();
        // The enum travels as its name and is rebuilt with valueOf, so the written name must match
        // a current constant.
        creditUnit = CreditUnit.valueOf(in.readString());
        workspaceType = in.readString();
        wsId = in.readInt();
        wsTypeId = in.readInt();
        mpId = in.readInt();
        opId = in.readInt();
        orgId = in.readInt();
        effectiveDate = in.readInt();
        expiryDate = in.readInt();
        durationInDays = in.readInt();
        creditUsed = in.readFloat();
        creditRemaining = in.readFloat();
        period = in.readString();
        planPrice = in.readFloat();
        price = in.readFloat();
        total = in.readFloat();
        status = in.readInt();
        privatePlan = in.readInt();
        setupFee = in.readString();
        deposit = in.readString();
        specialTerms = in.readString();
        restrictions = in.readString();
        individualUsage = in.readInt();
        discount = in.readFloat();
        memberDiscount = in.readFloat();
        accessArrayList = new ArrayList<>();
        // readTypedList fills the freshly created lists through each element type's CREATOR.
        in.readTypedList(accessArrayList, Access.CREATOR);
        subscriberArrayList = new ArrayList<>();
        in.readTypedList(subscriberArrayList, Subscriber.CREATOR);
        // The boolean travels as a single byte: 1 for true and 0 for false.
        isPlanAdmin = in.readByte() != 0;
    }

    // custom parcelable
    public static final Parcelable.Creator<MemberPlan> CREATOR = new Parcelable.Creator<MemberPlan>() {
        @Override
        public MemberPlan createFromParcel(Parcel in) {
            return new MemberPlan(in);
        }

        @Override
        public MemberPlan[] newArray(int size) {
            return new MemberPlan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(planId);
        dest.writeString(planName);
        dest.writeString(description);
        dest.writeInt(venueId);
        dest.writeInt(locationId);
        dest.writeInt(parentId);
        dest.writeString(parentName);
        dest.writeString(parentDescription);
        dest.writeFloat(credit);
        // creditUnit must be set before writing, because its name() is called here.
        dest.writeString(creditUnit.name());
        dest.writeString(workspaceType);
        dest.writeInt(wsId);
        dest.writeInt(wsTypeId);
        dest.writeInt(mpId);
        dest.writeInt(opId);
        dest.writeInt(orgId);
        dest.writeInt(effectiveDate);
        dest.writeInt(expiryDate);
        dest.writeInt(durationInDays);
        dest.writeFloat(creditUsed);
        dest.writeFloat(creditRemaining);
        dest.writeString(period);
        dest.writeFloat(planPrice);
        dest.writeFloat(price);
        dest.writeFloat(total);
        dest.writeInt(status);
        dest.writeInt(privatePlan);
        dest.writeString(setupFee);
        dest.writeString(deposit);
        dest.writeString(specialTerms);
        dest.writeString(restrictions);
        dest.writeInt(individualUsage);
        dest.writeFloat(discount);
        dest.writeFloat(memberDiscount);
        dest.writeTypedList(accessArrayList);
        dest.writeTypedList(subscriberArrayList);
        dest.writeByte((byte) (isPlanAdmin ? 1:0));
    }

    /**
     * Any negative credit counts as unlimited; the JSON constructor stores unlimited as -1.
     */
    public boolean isUnlimitedCredit(){
        return credit<0;
    }

    public boolean isForAllSpaces() {
        // True when the plan is tied to neither a specific workspace nor a workspace type, since
        // both ids keep their -1 default.
        if (wsId < 0 && wsTypeId < 0) {
            return true;
        } else {
            return false;
        }
    }

    public enum Type{
        NO_PLAN, ORGANIZATION, MEMBER;
    }

    public Type getPlanType() {
        // An organization id takes precedence, so a plan with both op_id and mp_id above 0 is
        // ORGANIZATION. Zero or -1 in both gives NO_PLAN.
        if (opId > 0) {
            return Type.ORGANIZATION;
        } else if (mpId > 0) {
            return Type.MEMBER;
        }
        return Type.NO_PLAN;
    }

    /**
     * Returns a new list of the plans usable for booking this workspace over the given time span,
     * in input order. A null workspace or list gives an empty list.
     */
    public static ArrayList<MemberPlan> filterMemberPlans(Workspace workspace, List<MemberPlan> memberPlans, int checkinTimeInMinSinceEpoch, int checkoutTimeInMinSinceEpoch){
        ArrayList<MemberPlan> filteredPlans = new ArrayList<>();
        if(workspace!=null && memberPlans!=null)
        {
            if(memberPlans!=null){
                for(MemberPlan plan: memberPlans)
                {
                    // A plan is skipped if any of these holds: it matches neither the workspace id
                    // nor, by case-insensitive substring, the workspace type, and it is not for
                    // all spaces; it starts after check-in; it has an expiry before check-out; it
                    // has no credit and no member discount; or it counts limited credit in days.
                    // For example, effectiveDate 1000 with check-in 900 is skipped. Unlimited
                    // credit is -1, so the zero-credit test never skips it.
                    if( (!(plan.wsId == workspace.wsId)  && (!plan.workspaceType.toLowerCase().contains(workspace.type.toLowerCase())) && (!plan.isForAllSpaces())) ||
                            plan.effectiveDate > checkinTimeInMinSinceEpoch ||
                            (plan.expiryDate>0 && plan.expiryDate<checkoutTimeInMinSinceEpoch) ||
                            (plan.credit==0 && plan.memberDiscount==0) ||
                            (plan.creditUnit==CreditUnit.DAY && !plan.isUnlimitedCredit()))
                    {
                        continue;
                    }
                    filteredPlans.add(plan);
                }
            }
        }
        return filteredPlans;
    }

    /**
     * Keeps plans for the given location plus plans with locationId -1, which apply at every
     * location, in input order.
     */
    public static ArrayList<MemberPlan> filterMemberPlanByLocation(ArrayList<MemberPlan> memberPlans, int locationId) {
        ArrayList<MemberPlan> filteredPlans = new ArrayList<>();
        for (MemberPlan plan : memberPlans) {
            if (plan.locationId == -1) {
                filteredPlans.add(plan);
                continue;
            }

            if (plan.locationId == locationId) {
                filteredPlans.add(plan);
                continue;
            }
        }

        return filteredPlans;
    }

    /**
     * Matching is exact and case-sensitive, so "Member" or any other string gives NO_PLAN, as do
     * null and "".
     */
    public static Type getPlanType(String planString) {
        Type planType = Type.NO_PLAN;
        if (planString != null && planString.compareTo("") != 0) {
            if (planString.compareTo("member") == 0) {
                planType = Type.MEMBER;
            } else if (planString.compareTo("organization") == 0) {
                planType = Type.ORGANIZATION;
            }
        }

        return planType;
    }

    /**
     * Inverse of getPlanType(String). NO_PLAN and null both give "".
     */
    public static String getPlanTypeString(Type planType) {
        String planTypeString = "";
        if (planType == Type.NO_PLAN) {
            planTypeString = "";
        } else if (planType == Type.MEMBER) {
            planTypeString = "member";
        } else if (planType == Type.ORGANIZATION) {
            planTypeString = "organization";
        }

        return planTypeString;
    }
    
    public static String getPlanName(String planName, String locationIdStr) {
        int locationId = -1;
        if (locationIdStr != null && !AppUtil.isNull(locationIdStr)) {
            // A string that is not a number makes Integer.parseInt throw NumberFormatException.
            locationId = Integer.parseInt(locationIdStr);
        }

        return getPlanName(planName, locationId);
    }

    public static String getPlanName(String planName, int locationId) {
        // The location suffix is added only when more than one venue location is loaded, a
        // location is given, and the lookup finds it. For example, "Desk" at a location named
        // "North" becomes "Desk @ North".
        if (APIVenueService.venueLocations != null && APIVenueService.venueLocations.size() > 1 && locationId != -1) {
            VenueLocation venueLocation = VenueLocation.getVenueLocation(locationId);
            if (venueLocation != null) {
                planName = planName + " @ " + venueLocation.name;
            }
        }

        return planName;
    }

    public static final String PERIOD_ONCE = "Once";
    public static final String PERIOD_MONTH = "Month";
    public static final String PERIOD_YEAR = "Year";

    /**
     * Monthly plans give "mo". Every other period, including a yearly one, is returned as stored.
     */
    public String timePeriodShort() {
        String result = "";
        if (isMonthlyPlan()) {
            result = "mo";
        } else {
            result = period;
        }
        return result;
    }

    public String timePeriodReadable() {
        String result = "";
        if (isMonthlyPlan() || isYearlyPlan()) {
            // Builds the label from the stored text, so "Month" gives "Monthly plan" and "month"
            // gives "monthly plan".
            result = period + "ly plan";
        } else if (isOneOffPlan()) {
            result = "One-time charge";
        } else {
            result = period;
        }

        // Only a positive duration adds a line. For example, 30 adds "\nExpires after 30 days",
        // while 0 or -1 adds nothing.
        if (this.durationInDays > 0) {
            result += "\nExpires after " + durationInDays + " days";
        }

        return result;
    }

    /**
     * Only -1 counts as no fixed duration, so a duration of 0 still returns true.
     */
    public boolean hasFixedContractDuration() {
        return (durationInDays != -1);
    }

    public boolean isOneOffPlan() {
        return PERIOD_ONCE.equalsIgnoreCase(period);
    }

    public boolean isMonthlyPlan() {
        return PERIOD_MONTH.equalsIgnoreCase(period);
    }

    public boolean isYearlyPlan() {
        return PERIOD_YEAR.equalsIgnoreCase(period);
    }

    /**
     * Applies discount as a percentage of planPrice, not of total. For example, planPrice 2000
     * with discount 25 gives 2000 - 500 = 1500.
     */
    public float priceAfterDiscount() {
        float priceInPence = planPrice;
        float discountedPriceInPence = priceInPence - (priceInPence * (discount / 100.0f));
        return discountedPriceInPence;
    }


    public String getActualPriceFormatted(String currencyCode) {
        return getActualPriceFormatted(currencyCode, 1);
    }

    public String getActualPriceFormatted(String currencyCode, int priceMultiplier) {
        // Formats total, not planPrice. For example, a total of 1500 with a multiplier of 2
        // formats 3000.
        float priceInPence = total * priceMultiplier;

        String result = AppUtil.formatCurrency(currencyCode, priceInPence);
        // Adds the short period after a slash, such as "/mo" for a monthly plan or "/Year" for a
        // yearly plan stored as "Year". One-off plans get no suffix.
        if (isMonthlyPlan() || isYearlyPlan()) {
            result = String.format("%s/%s", result, timePeriodShort());
        }

        return result;
    }
}
