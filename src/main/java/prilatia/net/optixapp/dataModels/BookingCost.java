/*
 * Carries the cost breakdown of a workspace booking: plan credit before the booking, used and
 * left, overuse, unit price and count, tax, totals and seat count. It can be filled in three ways:
 * from a workspace, check-in time and duration; from a BookingInfo, where the plan access that
 * matches the booking's plan supplies credit and unit; or by JsonDeserializer, which overwrites
 * fields of an existing instance from an invoice response and an optional plan usage response.
 * Reading from a Parcel and writeToParcel share one field order, and each time unit travels as its
 * enum name.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BookingCost implements Parcelable {
    public int checkinTimestamp;

    /**
     * Kept in seconds and exposed only through durationAs, which converts to minutes or hours on
     * request.
     */
    private int durationInSeconds;

    public int workspaceId;

    /**
     * -1 marks a cost not yet tied to a booking; the BookingInfo and Parcel constructors replace
     * it.
     */
    public int bookingId = -1;

    // Plan
    public float planRemaining = 0f;

    public float planRemainingBefore = 0f;

    public float planUsed = 0f;

    /**
     * -1 is the default here. The JSON path also falls back to -1 when "credit" is missing, and an
     * unlimited Access credit carries -1 as well.
     */
    public float planPackageTotal = -1f;

    public float planOverusage = 0f;

    public float planDiscount = 0f;

    public BookingCostTimeUnit planTimeUnit = BookingCostTimeUnit.HOUR;

    public String planName = "";

    // Cost
    public float costUnitCount = 0f;

    public float costUnitPrice = 0f;

    public BookingCostTimeUnit costTimeUnit = BookingCostTimeUnit.HOUR;

    // General
    public float taxTotal = 0f;

    public float taxPercent = 0f;

    // Usage = used + overuse
    public float usage = 0f;

    public float total = 0f;

    public float subTotal = 0f;

    /**
     * In the BookingInfo path, rate mirrors costTimeUnit because both come from the same currency
     * string; the JSON path reads it separately from "rate".
     */
    public BookingCostTimeUnit rate = BookingCostTimeUnit.HOUR;

    //Invoice
    public int invoiceId = -1;

    // Multiseat
    public int seatNumber = 1;

    public BookingCost(Parcel in) {
        checkinTimestamp = in.readInt();
        durationInSeconds = in.readInt();
        workspaceId = in.readInt();
        bookingId = in.readInt();

        planRemaining = in.readFloat();
        planRemainingBefore = in.readFloat();
        planUsed = in.readFloat();
        planPackageTotal = in.readFloat();
        planOverusage = in.readFloat();
        planDiscount = in.readFloat();
        // Enum fields are read back with valueOf from their names, so the strings must match the
        // constant names exactly or valueOf throws.
        planTimeUnit = BookingCostTimeUnit.valueOf(in.readString());
        planName = in.readString();

        costUnitCount = in.readFloat();
        costUnitPrice = in.readFloat();
        costTimeUnit = BookingCostTimeUnit.valueOf(in.readString());

        usage = in.readFloat();
        taxTotal = in.readFloat();
        taxPercent = in.readFloat();
        total = in.readFloat();
        subTotal = in.readFloat();
        rate = BookingCostTimeUnit.valueOf(in.readString());
        invoiceId = in.readInt();
        seatNumber = in.readInt();
    }

    public static final Creator<BookingCost> CREATOR = new Creator<BookingCost>() {
        @Override
        public BookingCost createFromParcel(Parcel in) {
            return new BookingCost(in);
        }

        @Override
        public BookingCost[] newArray(int size) {
            return new BookingCost[size];
        }
    };

    public BookingCost() {
    }

    public BookingCost(int workspaceId, int checkinTimestamp, int durationInSeconds) {
        this.workspaceId = workspaceId;
        this.checkinTimestamp = checkinTimestamp;
        this.durationInSeconds = durationInSeconds;
    }

    public BookingCost(BookingInfo info) {
        Access usedAccess = null;
        Usage usedUsage = null;
        if (info.usedPlan != null) {
            // The loop has no break, so when several accesses share the plan id, the last one
            // becomes usedAccess.
            for (Access a : info.usedPlan.accessArrayList) {
                if (a.planId == info.planId) {
                    usedAccess = a;
                    // Get the usage for the current plan
                    if (usedAccess.usages.size() > 0)
                        usedUsage = usedAccess.usages.get(0);
                }
            }
        }

        checkinTimestamp = info.checkinTime;
        durationInSeconds = (int)info.durationAs(TimeUnit.SECONDS);
        workspaceId = info.wsId;
        bookingId = info.bookingId;

        if (usedUsage != null) {
            planRemaining = (float)usedUsage.remaining;
            // The credit before the booking is rebuilt as what remains plus what this booking
            // used: 3 remaining with 2 used gives 5.
            planRemainingBefore = (float)(usedUsage.remaining + info.planCreditUsed);
            // The Access unit maps by name: Days to DAY, Hours to HOUR, and CAD to MONEY.
            if (usedAccess.unit.name().compareToIgnoreCase("days") == 0)
                planTimeUnit = BookingCostTimeUnit.DAY;
            else if (usedAccess.unit.name().compareToIgnoreCase("hours") == 0)
                planTimeUnit = BookingCostTimeUnit.HOUR;
            else
                planTimeUnit = BookingCostTimeUnit.MONEY;
            planUsed = info.planCreditUsed;
            usage = info.planCreditUsed + info.planOverUsage;
        } else { // Pay as you go
            // Without a plan usage the booking is pay as you go: the plan credit fields are
            // zeroed, but usage still adds the booking's credit used and overuse.
            planRemaining = 0f;
            planRemainingBefore = 0f;
            planTimeUnit = BookingCostTimeUnit.HOUR;
            planUsed = 0f;
            usage = info.planCreditUsed + info.planOverUsage;
        }

        // planPackageTotal follows the matched access even when it had no usage, so an unlimited
        // plan shows -1 here.
        if (usedAccess != null)
            planPackageTotal = usedAccess.credit;
        else
            planPackageTotal = 0f;
        planOverusage = info.planOverUsage;
        planDiscount = info.planDiscount;
        planName = info.planName;

        // The unit count is always in hours, whatever costTimeUnit ends up as: a 5400-second
        // booking gives 1.5.
        costUnitCount = info.durationAs(TimeUnit.HOURS);
        costUnitPrice = info.wsUnitPrice;
        // The currency string picks the unit: "hour" or "day" in any letter case, and anything
        // else, including null, means MONEY.
        if ("hour".equalsIgnoreCase(info.currency)) {
            costTimeUnit = BookingCostTimeUnit.HOUR;
        } else if ("day".equalsIgnoreCase(info.currency)) {
            costTimeUnit = BookingCostTimeUnit.DAY;
        } else {
            costTimeUnit = BookingCostTimeUnit.MONEY;
        }

        taxTotal = info.costTax;
        taxPercent = info.costTaxRate;
        total = info.costTotal;
        subTotal = info.costVenueFee;

        if ("hour".equalsIgnoreCase(info.currency)) {
            rate = BookingCostTimeUnit.HOUR;
        } else if ("day".equalsIgnoreCase(info.currency)) {
            rate = BookingCostTimeUnit.DAY;
        } else {
            rate = BookingCostTimeUnit.MONEY;
        }

        invoiceId = -1;
        // One child booking or none counts as a single seat; two or more children mean one seat
        // per child, so 3 children give seatNumber 3.
        if (info.childrenBookings != null && info.childrenBookings.size() >= 2)// Multi-seat booking: one child booking per seat
            seatNumber = info.childrenBookings.size();
        else
            seatNumber = 1;
    }

    /**
     * Converts the stored seconds by division, so 5400 seconds gives 90 minutes or 1.5 hours; any
     * other TimeUnit throws.
     */
    public float durationAs(TimeUnit unit) {
        if (TimeUnit.SECONDS == unit) {
            return (float)durationInSeconds;
        } else if (TimeUnit.MINUTES == unit) {
            return (float)durationInSeconds / 60f;
        } else if (TimeUnit.HOURS == unit) {
            return (float)durationInSeconds / 3600f;
        } else {
            throw new IllegalArgumentException("Only supports seconds, minutes and hours");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly, including usage before taxTotal,
        // which differs from the field declaration order.
        dest.writeInt(this.checkinTimestamp);
        dest.writeInt(this.durationInSeconds);
        dest.writeInt(this.workspaceId);
        dest.writeInt(this.bookingId);

        dest.writeFloat(this.planRemaining);
        dest.writeFloat(this.planRemainingBefore);
        dest.writeFloat(this.planUsed);
        dest.writeFloat(this.planPackageTotal);
        dest.writeFloat(this.planOverusage);
        dest.writeFloat(this.planDiscount);
        dest.writeString(this.planTimeUnit.name());
        dest.writeString(this.planName);

        dest.writeFloat(this.costUnitCount);
        dest.writeFloat(this.costUnitPrice);
        dest.writeString(this.costTimeUnit.name());

        dest.writeFloat(this.usage);
        dest.writeFloat(this.taxTotal);
        dest.writeFloat(this.taxPercent);
        dest.writeFloat(this.total);
        dest.writeFloat(this.subTotal);
        dest.writeString(this.rate.name());
        dest.writeInt(invoiceId);
        dest.writeInt(seatNumber);
    }

    public enum BookingCostTimeUnit {
        HOUR,
        DAY,
        MONEY
    }

    /**
     * Holds only a static method; the private constructor keeps it from being instantiated.
     */
    public static class JsonDeserializer {
        private JsonDeserializer() { }

        /**
         * Updates validationCost in place. Plan fields change only when planUsageResponse is
         * given, cost fields only when "details" exists, and tax fields only when "tax" exists.
         * Total, subtotal, rate, discount and invoice id are always overwritten, with defaults of
         * 0, 0, MONEY, 0 and -1 when they are missing.
         */
        public static void deserializeCosts(BookingCost validationCost,
                                            JSONObject invoiceResponse,
                                            @Nullable JSONObject planUsageResponse) {
            if (planUsageResponse != null) {
                validationCost.planRemaining = (float)planUsageResponse.optDouble("remaining", 0f);
                validationCost.planRemainingBefore = (float)planUsageResponse.optDouble("remaining_before", 0f);
                validationCost.planPackageTotal = (float)planUsageResponse.optDouble("credit", -1f);
                validationCost.planOverusage = (float)planUsageResponse.optDouble("overuse");
                validationCost.planUsed = (float)planUsageResponse.optDouble("used");
                // usage is recomputed from the parsed values, so 4 used plus 1.5 overuse gives
                // 5.5.
                validationCost.usage = validationCost.planUsed + validationCost.planOverusage;

                String unit = planUsageResponse.optString("unit", "");
                // Unlike Access, which expects "days" or "hours", these responses are matched
                // against the singular "hour" and "day"; any other value, including an empty
                // string, means MONEY.
                if ("hour".equalsIgnoreCase(unit)) {
                    validationCost.planTimeUnit = BookingCostTimeUnit.HOUR;
                } else if ("day".equalsIgnoreCase(unit)) {
                    validationCost.planTimeUnit = BookingCostTimeUnit.DAY;
                } else {
                    validationCost.planTimeUnit = BookingCostTimeUnit.MONEY;
                }

                validationCost.planName = planUsageResponse.optString("name", "");
            }

            JSONObject details = invoiceResponse.optJSONObject("details");
            if (details != null) {
                validationCost.costUnitCount = (float)details.optDouble("count", 0f);
                // A missing unit price reads as -1 rather than 0.
                validationCost.costUnitPrice = (float)details.optDouble("unit_price", -1f);

                String unit = details.optString("unit", "");
                if ("hour".equalsIgnoreCase(unit)) {
                    validationCost.costTimeUnit = BookingCostTimeUnit.HOUR;
                } else if ("day".equalsIgnoreCase(unit)) {
                    validationCost.costTimeUnit = BookingCostTimeUnit.DAY;
                } else {
                    validationCost.costTimeUnit = BookingCostTimeUnit.MONEY;
                }
            }

            JSONObject tax = invoiceResponse.optJSONObject("tax");
            if (tax != null) {
                validationCost.taxPercent = (float)tax.optDouble("percentage", 0f);
                validationCost.taxTotal = (float)tax.optDouble("value", 0f);
            }

            validationCost.total = (float)invoiceResponse.optDouble("total", 0f);
            validationCost.subTotal = (float)invoiceResponse.optDouble("subtotal", 0f);

            String rate = invoiceResponse.optString("rate", "");
            if ("hour".equalsIgnoreCase(rate)) {
                validationCost.rate = BookingCostTimeUnit.HOUR;
            } else if ("day".equalsIgnoreCase(rate)) {
                validationCost.rate = BookingCostTimeUnit.DAY;
            } else {
                validationCost.rate = BookingCostTimeUnit.MONEY;
            }

            validationCost.planDiscount = (float)invoiceResponse.optDouble("member_discount", 0f);

            validationCost.invoiceId = invoiceResponse.optInt("member_invoice_id", -1);
        }
    }
}
