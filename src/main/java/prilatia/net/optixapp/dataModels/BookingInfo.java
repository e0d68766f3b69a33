/*
 * Holds one booking as the app shows it, built either from a server JSON object or from a Parcel.
 * It is written back to a Parcel field by field, in one fixed order that the Parcel constructor
 * mirrors. The JSON constructor gives each scalar field a default when its key or nested object is
 * absent, so later code sees empty strings, -1 ids, 0 amounts and NO_PLAN there rather than nulls.
 * addChildrenBooking turns a booking into a group: it parcels itself into a first child, then adds
 * each further booking's costs to its own totals. durationAs, returnAccessPlanInstead and
 * getBookingTimeString derive values from the parsed fields.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

public class BookingInfo implements Parcelable {

    public final int bookingId;
    /**
     * From JSON this is only ever BOOKING_TYPE_ROOM or BOOKING_TYPE_DESK; being final, the JSON
     * constructor must assign it on every branch.
     */
    public final String bookingType;
    public String bookingTitle;
    public String notes;
    public float maximumBooking;

    /**
     * Becomes true on the first addChildrenBooking call and is parcelled, so a copy knows whether
     * childrenBookings should be a list or null.
     */
    private boolean hasChildrenBookings = false;
    /**
     * Null until addChildrenBooking first runs; from then on its first entry is a parcelled
     * snapshot of this booking as it was before any child was added.
     */
    public ArrayList<BookingInfo> childrenBookings;

    public int userId;
    public int venueId;
    public String venueName;
    public String venueAddress;
    public int wsId;
    public String wsName;
    public float wsUnitPrice;
    public String wsType;
    public String period;
    private int durationInSeconds; // "duration" is given in hours
    public int checkinTime;
    public int checkoutTime;
    public int creationTime;

    public boolean isReservation;
    public boolean fromReservation;
    public boolean isLocked; // means it's spent by a plan.
    public int endedTime;
    public int timezoneOffset;

    // Cost information
    public float costTotal;
    public float costTotalLocal;
    public float costTax;
    public float costVenueFee;
    public float costPrilaTiaFee;
    public String currency;
    public String planName;
    public int planId; // if plan_id == -1 means booking was made using money.
    public MemberPlan.Type planType;
    public float planCreditUsed;
    public boolean planIsUnlimited;
    public float planOverUsage;
    public float planDiscount;
    public float planDiscountPercentage;

    public ArrayList<Participant> participants;

    // Workspace details
    public boolean wsIsFavourited;
    public String wsImageUrl;
    /**
     * Not written to the parcel, so every parcelled copy, including the snapshot made by
     * addChildrenBooking, starts with null here.
     */
    public Bitmap wsImageCache = null;

    public MemberPlan usedPlan;
    public float costTaxRate;

    // Skype information
    public String skypeUrl; // Url that you put in browser to Start or Join online meeting
    public String skypeTollNumber;
    public String skypeTollFreeNumber;
    public String skypePassCode; // this is a code that should be entered after one of the numbers to join the call.
    private boolean missingSkypeInfo = true; // true when the server sends no online meeting data

    // Initial Invitation status of this booking for current user.
    public boolean invited = false;
    // To find the current user invitation status in this booking.
    public int invitationStatus = Participant.INVITATION_STATUS_PENDING;
    public String invitationStatusText = "";


    /**
     * Every opt call has a fallback, so a missing key never throws. The plan block must be parsed
     * before plan_subscription, because the subscription loop matches accesses against planId.
     */
    public BookingInfo(JSONObject jsonResponse) {
        bookingId = jsonResponse.optInt("booking_id", -1);
        bookingTitle = jsonResponse.optString("title", "");
        // A JSON null comes back from optString as the text "null", so it is mapped to an empty
        // title; notes get the same treatment below.
        if (bookingTitle.compareTo("null") == 0) bookingTitle = "";
        notes = jsonResponse.optString("body", "");
        if (notes.compareTo("null") == 0) notes = "";

        userId = jsonResponse.optInt("user_id", -1);
        venueId = jsonResponse.optInt("venue_id", -1);
        venueName = jsonResponse.optString("venue_name", "");
        venueAddress = jsonResponse.optString("venue_address", "");
        wsId = jsonResponse.optInt("ws_id", -1);
        wsName = jsonResponse.optString("ws_name", "");
        wsUnitPrice = (float) jsonResponse.optDouble("ws_price", 0);
        wsType = jsonResponse.optString("workspace_type", "");
        currency = jsonResponse.optString("currency", "USD");
        period = jsonResponse.optString("period", "");
        // duration arrives in hours and is kept as whole seconds, truncated by the int cast: 1.5
        // becomes 5400, and durationAs(MINUTES) later gives 90.0.
        durationInSeconds = (int) (jsonResponse.optDouble("duration", 0) * 3600.0);
        wsIsFavourited = jsonResponse.optBoolean("favourite", false);
        checkinTime = jsonResponse.optInt("check_in_timestamp", -1);
        checkoutTime = jsonResponse.optInt("check_out_timestamp", -1);
        creationTime = jsonResponse.optInt("created", -1);
        // Only a booking_type_id of exactly 4 sets the reservation flag; a missing key falls back
        // to 0 and gives false.
        isReservation = (jsonResponse.optInt("booking_type_id", 0) == 4);
        endedTime = jsonResponse.optInt("ended", -1);

        // If booking is spent by plan
        isLocked = (jsonResponse.optInt("locked", 0) == 1);
        //This key is for checking that if this sub booking is from reservation or not.
        fromReservation = jsonResponse.optBoolean("from_reservation", false);

        this.timezoneOffset = jsonResponse.optInt("timezone_offset", 0);

        JSONObject jsonPlan = jsonResponse.optJSONObject("plan");
        // No plan object leaves planId at -1, type NO_PLAN and every plan amount at 0.
        if (jsonPlan == null) {
            planName = "";
            planId = -1;
            planType = MemberPlan.Type.NO_PLAN;
            planCreditUsed = 0;
            planIsUnlimited = false;
            planOverUsage = 0;
            planDiscount = 0;
            planDiscountPercentage = 0;
        } else {
            planName = jsonPlan.optString("name", "");
            planId = jsonPlan.optInt("plan_id", -1);
            planType = MemberPlan.getPlanType(jsonPlan.optString("type", ""));
            planCreditUsed = (float) jsonPlan.optDouble("credit_used", 0);
            // Unlimited is detected by substring, ignoring case: an allowance of "Unlimited hours"
            // gives true, and an absent allowance gives false.
            planIsUnlimited = jsonPlan.optString("allowance", "").toLowerCase().contains("unlimited");
            planOverUsage = (float) jsonPlan.optDouble("overusage", 0);
            planDiscount = (float) jsonPlan.optDouble("discount", 0);
            planDiscountPercentage = (float) jsonPlan.optDouble("member_discount", 0);
        }

        participants = new ArrayList<>();
        JSONArray jsonParticipants = jsonResponse.optJSONArray("participants");
        if (jsonParticipants != null) {
            for (int i = 0; i < jsonParticipants.length(); i++) {
                JSONObject jsonParticipant = jsonParticipants.optJSONObject(i);
                // Entries that are not objects are skipped, so participants can be shorter than
                // the JSON array.
                if (jsonParticipant == null) continue;
                int userId = jsonParticipant.optInt("user_id", -1);
                Participant object = new Participant(userId);
                object.firstname = jsonParticipant.optString("name", "");
                object.lastname = jsonParticipant.optString("surname", "");
                object.email = jsonParticipant.optString("email", "");
                int invStatus = jsonParticipant.optInt("status", -1);
                // Any status that matches none of the three known codes becomes UNKNOWN.
                if (invStatus == Participant.INVITATION_STATUS_GOING) {
                    object.invitationStatus = Participant.InvitationStatus.ATTENDING;
                } else if (invStatus == Participant.INVITATION_STATUS_NOT_GOING) {
                    object.invitationStatus = Participant.InvitationStatus.NOT_ATTENDING;
                } else if (invStatus == Participant.INVITATION_STATUS_MAYBE) {
                    object.invitationStatus = Participant.InvitationStatus.MAYBE;
                } else {
                    object.invitationStatus = Participant.InvitationStatus.UNKNOWN;
                }
                object.invitationStatusMsg = jsonParticipant.optString("status_text", "");
                JSONObject jsonParticipantImage = jsonParticipant.optJSONObject("image");
                if (jsonParticipantImage == null) {
                    object.imagePath = "";
                    object.imageLgPath = "";
                    object.imageThumbPath = "";
                    object.imageXLargePath = "";
                } else {
                    object.imageThumbPath = jsonParticipantImage.optString("thumb", "");
                    object.imageXLargePath = jsonParticipantImage.optString("xlarge", "");
                    // The thumbnail doubles as imagePath and the xlarge image as imageLgPath;
                    // without an image object all four paths are empty.
                    object.imagePath = object.imageThumbPath;
                    object.imageLgPath = object.imageXLargePath;
                }
                participants.add(object);
            }
        }

        JSONObject jsonTotals = jsonResponse.optJSONObject("totals");
        // Without a totals object only the top-level total is used, and venue fee and tax are 0.
        // With one, the keys "Venue fee", "Tax" and "Total" are read and the top-level total is
        // ignored.
        if (jsonTotals == null) {
            costVenueFee = 0f;
            costTax = 0f;
            costTotal = (float) jsonResponse.optDouble("total", 0);
        } else {
            costVenueFee = (float) jsonTotals.optDouble("Venue fee", 0);
            costTax = (float) jsonTotals.optDouble("Tax", 0);
            costTotal = (float) jsonTotals.optDouble("Total", 0);
        }
        // The local-currency total is read from the top level whichever branch ran above.
        costTotalLocal = (float) jsonResponse.optDouble("total_local", 0);

        costTaxRate = (float) jsonResponse.optDouble("tax_rate", 0);

        wsImageUrl = jsonResponse.optString("image_large");

        // Any exception here is logged and swallowed so the rest of the booking still parses; if
        // the MemberPlan constructor itself throws, usedPlan stays null.
        try {
            JSONObject json = jsonResponse.optJSONObject("plan_subscription");
            if (json != null) {
                usedPlan = new MemberPlan(json);
                for (Access access : usedPlan.accessArrayList) {
                    // Depends on planId parsed above; if several accesses match, the last one's
                    // memberDiscount is kept.
                    if (access.planId == planId) {
                        usedPlan.memberDiscount = access.memberDiscount;
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        JSONObject jsonWorkspace = jsonResponse.optJSONObject("workspace");
        if (jsonWorkspace == null) {
            bookingType = Workspace.BOOKING_TYPE_DESK;
            maximumBooking = 0;
        } else {
            // This local shadows the final field, hence this.bookingType below. Only "room", in
            // any letter case, gives a room; anything else, including an empty value, gives a
            // desk.
            String bookingType = jsonWorkspace.optString("booked_as", "");
            if (bookingType.equalsIgnoreCase("room")) {
                this.bookingType = Workspace.BOOKING_TYPE_ROOM;
            } else if (bookingType.equalsIgnoreCase("desk")) {
                this.bookingType = Workspace.BOOKING_TYPE_DESK;
            } else {
                this.bookingType = Workspace.BOOKING_TYPE_DESK;
            }
            maximumBooking = (float) jsonWorkspace.optDouble("maximum_booking", 0);
        }

        // missingSkypeInfo is not written to the parcel: a parcelled copy works it out from the
        // four meeting fields, which are all empty when it is true.
        JSONObject jsonSkypeMeeting = jsonResponse.optJSONObject("online_meeting");
        if (jsonSkypeMeeting == null) {
            skypeUrl = "";
            skypeTollNumber = "";
            skypeTollFreeNumber = "";
            skypePassCode = "";
            missingSkypeInfo = true;
        } else {
            skypeUrl = jsonSkypeMeeting.optString("join_url", "");
            skypeTollNumber = jsonSkypeMeeting.optString("toll_number", "");
            skypeTollFreeNumber = jsonSkypeMeeting.optString("toll_free_number", "");
            skypePassCode = jsonSkypeMeeting.optString("pass_code", "");
            missingSkypeInfo = false;
        }

        // A missing invitation block means not invited, with pending status and empty text.
        JSONObject jsonInvitation = jsonResponse.optJSONObject("invitation");
        if (jsonInvitation == null) {
            invited = false;
            invitationStatus = Participant.INVITATION_STATUS_PENDING;
            invitationStatusText = "";
        } else {
            invited = jsonInvitation.optBoolean("invited", false);
            invitationStatus = jsonInvitation.optInt("status", Participant.INVITATION_STATUS_PENDING);
            invitationStatusText = jsonInvitation.optString("status_text", "");
        }

    }

    // Parcelling part
    public BookingInfo(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; adding, removing or moving
        // a field in one method without the other shifts every later read.
        bookingId = in.readInt();
        bookingType = in.readString();
        bookingTitle = in.readString();
        notes = in.readString();
        maximumBooking = in.readFloat();

        hasChildrenBookings = in.readByte() == 1;
        // The list is always read, even when the flag is false, to keep the parcel position
        // aligned, and is then dropped to null when this booking had no children.
        childrenBookings = new ArrayList<>();
        in.readTypedList(childrenBookings, BookingInfo.CREATOR);
        if (!hasChildrenBookings) childrenBookings = null;

        userId = in.readInt();
        venueId = in.readInt();
        venueName = in.readString();
        venueAddress = in.readString();
        wsId = in.readInt();
        wsName = in.readString();
        wsUnitPrice = in.readFloat();
        wsType = in.readString();
        period = in.readString();
        durationInSeconds = in.readInt();
        checkinTime = in.readInt();
        checkoutTime = in.readInt();
        creationTime = in.readInt();

        isReservation = in.readByte() == 1;
        fromReservation = in.readByte() == 1;
        isLocked = in.readByte() == 1;
        endedTime = in.readInt();

        timezoneOffset = in.readInt();

        costTotal = in.readFloat();
        costTotalLocal = in.readFloat();
        costTax = in.readFloat();
        costVenueFee = in.readFloat();
        costPrilaTiaFee = in.readFloat();
        currency = in.readString();

        planName = in.readString();
        planId = in.readInt();
        // planType travels as its enum name; valueOf throws IllegalArgumentException if the name
        // matches no MemberPlan.Type constant.
        planType = MemberPlan.Type.valueOf(in.readString());
        planCreditUsed = in.readFloat();
        planIsUnlimited = in.readByte() == 1;

        participants = new ArrayList<>();
        in.readTypedList(participants, Participant.CREATOR);

        wsIsFavourited = in.readByte() == 1;
        wsImageUrl = in.readString();
        // usedPlan may be null; writeParcelable and readParcelable carry that through.
        usedPlan = in.readParcelable(MemberPlan.class.getClassLoader());

        planOverUsage = in.readFloat();
        planDiscount = in.readFloat();
        planDiscountPercentage = in.readFloat();
        costTaxRate = in.readFloat();

        skypeUrl = in.readString();
        skypeTollNumber = in.readString();
        skypeTollFreeNumber = in.readString();
        skypePassCode = in.readString();
        missingSkypeInfo = TextUtils.isEmpty(skypeUrl) && TextUtils.isEmpty(skypeTollNumber)
                && TextUtils.isEmpty(skypeTollFreeNumber) && TextUtils.isEmpty(skypePassCode);

        invited = in.readByte() == 1;
        invitationStatus = in.readInt();
        invitationStatusText = in.readString();
    }

    /**
     * Converts the stored seconds on demand: 5400 seconds gives 90.0 minutes or 1.5 hours. Any
     * other unit, such as MILLISECONDS or DAYS, throws.
     */
    public float durationAs(TimeUnit unit) {
        if (TimeUnit.SECONDS == unit) return durationInSeconds;
        if (TimeUnit.MINUTES == unit)
            return durationInSeconds / 60.0F;
        if (TimeUnit.HOURS == unit)
            return durationInSeconds / 3600.0F;

        throw new IllegalArgumentException("Only supports seconds, minutes and hours");
    }

    /**
     * On the first call the current state is copied through a Parcel into the first child, so that
     * the children's costs sum to the parent's. Each added booking's costs and plan credit are
     * then added to this booking's totals: a parent at 10 plus a child at 5 ends at 15, with
     * children holding 10 and 5.
     */
    public void addChildrenBooking(BookingInfo booking) {
        if (!hasChildrenBookings) {
            // Convert current booking to children bookings
            Parcel p = Parcel.obtain();
            // The snapshot is taken before hasChildrenBookings is set, so the clone itself has no
            // children.
            writeToParcel(p, 0);
            // Without rewinding, createFromParcel would start reading after the data just written.
            p.setDataPosition(0); // reset the pointer to the beginning of the parcel
            BookingInfo clone = BookingInfo.CREATOR.createFromParcel(p);
            p.recycle();

            hasChildrenBookings = true;
            childrenBookings = new ArrayList<>();
            childrenBookings.add(clone);
        }

        childrenBookings.add(booking);

        // Only these six amounts accumulate; planOverUsage, planDiscount, durationInSeconds and
        // the times keep this booking's own values.
        costTotal += booking.costTotal;
        costTotalLocal += booking.costTotalLocal;
        costTax += booking.costTax;
        costVenueFee += booking.costVenueFee;
        costPrilaTiaFee += booking.costPrilaTiaFee;
        planCreditUsed += booking.planCreditUsed;

    }

    /**
     * Rewrites the booking's usedPlan in place with the credit, member discount, price and credit
     * unit of the access whose planId equals the booking's, and returns that same object. It
     * returns null when there is no usedPlan, and returns the plan unchanged when no access
     * matches.
     */
    public static MemberPlan returnAccessPlanInstead(BookingInfo bookingInfo) {
        Access usedAccess = null;
        Usage usage = null;

        MemberPlan usedAccessPlan = bookingInfo.usedPlan;

        if (usedAccessPlan != null) {
            for (Access access : usedAccessPlan.accessArrayList) {
                // When several accesses match, the last one wins.
                if (access.planId == bookingInfo.planId) {
                    usedAccess = access;

                    if (usedAccess.usages.size() > 0) {
                        usage = usedAccess.usages.get(0);
                    }
                }
            }
        }

        if (usedAccess != null) {
            usedAccessPlan.credit = usedAccess.credit;
            usedAccessPlan.memberDiscount = usedAccess.memberDiscount;
            usedAccessPlan.price = usedAccess.price;
            // Days maps to DAY and Hours to HOUR; every other unit is treated as money.
            if (usedAccess.unit == Access.CreditUnit.Days) {
                usedAccessPlan.creditUnit = MemberPlan.CreditUnit.DAY;
            } else if (usedAccess.unit == Access.CreditUnit.Hours) {
                usedAccessPlan.creditUnit = MemberPlan.CreditUnit.HOUR;
            } else {
                usedAccessPlan.creditUnit = MemberPlan.CreditUnit.MONEY;
            }
        }

        return usedAccessPlan;
    }

    /**
     * @return The booking time text in the venue's timezone, <br>
     * in the form '2:30pm - 8:00pm'
     */
    public String getBookingTimeString(Context context) {
        // The timezone comes from the venue location looked up by workspace id, not from
        // timezoneOffset, so both times show in the venue's local clock.
        TimeZone timeZone = AppUtil.getVenueTimezone(context, VenueLocation.getLocationFromWorkspaceId(wsId));
        String startTime = AppUtil.timeString(context, AppUtil.getDayMinutes(context, checkinTime, timeZone));
        String endTime = AppUtil.timeString(context, AppUtil.getDayMinutesWithHour0As24(context, checkoutTime, timeZone));
        return startTime +
                " - "
                + endTime;
    }

    /**
     * True when the JSON had no online_meeting object, or, after parcelling, when all four meeting
     * fields are empty.
     */
    public boolean isMissingSkypeInfo() {
        return missingSkypeInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format the Parcel constructor reads back; wsImageCache and
        // missingSkypeInfo are not written.
        dest.writeInt(bookingId);
        dest.writeString(bookingType);
        dest.writeString(bookingTitle);
        dest.writeString(notes);
        dest.writeFloat(maximumBooking);

        dest.writeByte((byte) (hasChildrenBookings ? 1 : 0));
        // A null list is written too, so the reader always finds a list entry after the flag byte.
        dest.writeTypedList(childrenBookings);

        dest.writeInt(userId);
        dest.writeInt(venueId);
        dest.writeString(venueName);
        dest.writeString(venueAddress);
        dest.writeInt(wsId);
        dest.writeString(wsName);
        dest.writeFloat(wsUnitPrice);
        dest.writeString(wsType);
        dest.writeString(period);
        dest.writeInt(durationInSeconds);
        dest.writeInt(checkinTime);
        dest.writeInt(checkoutTime);
        dest.writeInt(creationTime);

        dest.writeByte((byte) (isReservation ? 1 : 0));
        dest.writeByte((byte) (fromReservation ? 1 : 0));
        dest.writeByte((byte) (isLocked ? 1 : 0));
        dest.writeInt(endedTime);

        dest.writeInt(timezoneOffset);

        dest.writeFloat(costTotal);
        dest.writeFloat(costTotalLocal);
        dest.writeFloat(costTax);
        dest.writeFloat(costVenueFee);
        dest.writeFloat(costPrilaTiaFee);
        dest.writeString(currency);

        dest.writeString(planName);
        dest.writeInt(planId);
        // Written by name so the reader can rebuild it with valueOf; a null planType would throw a
        // NullPointerException here.
        dest.writeString(planType.name());
        dest.writeFloat(planCreditUsed);
        dest.writeByte((byte) (planIsUnlimited ? 1 : 0));

        dest.writeTypedList(participants);

        dest.writeByte((byte) (wsIsFavourited ? 1 : 0));
        dest.writeString(wsImageUrl);
        dest.writeParcelable(usedPlan, flags);
        dest.writeFloat(planOverUsage);
        dest.writeFloat(planDiscount);
        dest.writeFloat(planDiscountPercentage);
        dest.writeFloat(costTaxRate);

        dest.writeString(skypeUrl);
        dest.writeString(skypeTollNumber);
        dest.writeString(skypeTollFreeNumber);
        dest.writeString(skypePassCode);

        dest.writeByte((byte) (invited ? 1 : 0));
        dest.writeInt(invitationStatus);
        dest.writeString(invitationStatusText);
    }

    /**
     * Also used by readTypedList for childrenBookings and by addChildrenBooking to build the
     * snapshot.
     */
    public static final Parcelable.Creator<BookingInfo> CREATOR
            = new Parcelable.Creator<BookingInfo>() {

        public BookingInfo createFromParcel(Parcel in) {
            return new BookingInfo(in);
        }

        public BookingInfo[] newArray(int size) {
            return new BookingInfo[size];
        }
    };
}
