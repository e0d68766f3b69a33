/*
 * Holds one bookable workspace. It is built from a server JSON object, passed between Android
 * components as a Parcelable, and later updated with availability times from a separate JSON
 * response through AvailabilityData and setAvailabilityData. Static helpers filter lists by
 * booking type, look up a workspace by id, gather beacons from many workspaces and report beacon
 * names that appear more than once. Identity for equals, hashCode and getWorkspace rests on wsId
 * alone. The parcel writer and the Parcel constructor read and write the same fields in the same
 * order, and the copy constructor gives the new instance its own lists holding the same element
 * objects.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.utilities.AppUtil;

public class Workspace implements Parcelable {
    /**
     * Beacons parsed from JSON or a parcel; this stays null for instances made by the day-price
     * constructor, which is why addBeacon and getBeacons check for null.
     */
    private ArrayList<DashboardBeacon> beacons;
    /**
     * Sorts by earliest start first, using availableFrom in minutes after midnight, and among
     * equal starts puts the longer maxAvailability first. Example: starts of 540 and 600 put the
     * 540 one first; two at 540 with 120 and 60 minutes order as 120 then 60. Workspaces still at
     * -1 sort ahead of any real start time.
     */
    public static final Comparator<Workspace> AVAILABILITY_COMPARATOR = new Comparator<Workspace>() {
        @Override
        public int compare(Workspace workspace1, Workspace workspace2) {
            if (workspace1.availableFrom != workspace2.availableFrom)
                return workspace1.availableFrom < workspace2.availableFrom ? -1 : 1;
            if (workspace1.maxAvailability == workspace2.maxAvailability)
                return 0;
            return workspace1.maxAvailability > workspace2.maxAvailability ? -1 : 1;
        }
    };

    /**
     * Compared by exact, case-sensitive equality against the parsed type in the list filters
     * below.
     */
    public static String BOOKING_TYPE_DESK = "desk";
    public static String BOOKING_TYPE_ROOM = "room";

    /**
     * One day, 1440 minutes; the same unit as availableFrom and maxAvailability.
     */
    public static int MAX_AVAILABLE_TIME = 24*60;   // --- in minutes --- //
    /**
     * This is -1 when the JSON has no ws_id, and since equality uses only this id, all such
     * workspaces compare equal.
     */
    public final int wsId;
    public int locationId;
    public final String title;
    public final String type;
    public final boolean bookable;
    public final Boolean isPublic;
    public final int capacity;
    public final float priceHour;
    public final float priceHalfDay;
    public final float priceDay;
    public final float priceMonth;
    public final float setupFee;
    public final Boolean available24_7;
    public final int minimumBooking;
    public final int maximumBooking;
    public final int maxFutureDays;
    public final float deposit;
    public final String imgLarge;
    public final String imgMedium;
    public final String imgThumb;
    public final String imgSmall;
    public final int venueId;
    public final ArrayList<Amenity> amenities = new ArrayList<>();
    public final int quantity;
    public final Boolean instantBooking;
    public final String wsDescription;
    /**
     * Minutes after midnight, or -1 until availability data is applied.
     */
    public int availableFrom;
    /**
     * Length of the available window in minutes, or -1 until availability data is applied.
     */
    public int maxAvailability;
    public int availableSeatsCount;
    public boolean notAvailable;
    public boolean isFavorite;
    public ArrayList<WorkspaceSeat> seats;
    /**
     * This is neither written to the parcel nor copied by the copy constructor, so those instances
     * hold 7.
     */
    public int maxBookingDays = 7;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; the boxed Booleans are
        // unboxed and stored as one byte each, 1 for true.
        dest.writeInt(wsId);
        dest.writeInt(locationId);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeByte((byte) (bookable ? 1 : 0));
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeInt(capacity);
        dest.writeFloat(priceHour);
        dest.writeFloat(priceHalfDay);
        dest.writeFloat(priceDay);
        dest.writeFloat(priceMonth);
        dest.writeFloat(setupFee);
        dest.writeByte((byte) (available24_7 ? 1 : 0));
        dest.writeInt(minimumBooking);
        dest.writeInt(maximumBooking);
        dest.writeInt(maxFutureDays);
        dest.writeFloat(deposit);
        dest.writeString(imgLarge);
        dest.writeString(imgMedium);
        dest.writeString(imgThumb);
        dest.writeString(imgSmall);
        dest.writeInt(venueId);
        // Typed lists are read back in the same order: amenities, then beacons, then seats.
        dest.writeTypedList(this.amenities);
        dest.writeInt(quantity);
        dest.writeByte((byte) (instantBooking ? 1 : 0));
        dest.writeString(wsDescription);
        dest.writeInt(availableFrom);
        dest.writeInt(maxAvailability);
        dest.writeTypedList(beacons);
        dest.writeTypedList(seats);
        dest.writeInt(availableSeatsCount);
        dest.writeByte((byte) (notAvailable ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }

    public static final Parcelable.Creator<Workspace> CREATOR = new Parcelable.Creator<Workspace>() {
        @Override
        public Workspace createFromParcel(Parcel source) {
            return new Workspace(source);
        }

        @Override
        public Workspace[] newArray(int size) {
            return new Workspace[size];
        }
    };

    /**
     * Two workspaces are equal when their wsId matches, whatever the other fields hold; hashCode
     * returns the same id, so the pair stays consistent in hash sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Workspace) {
            Workspace other = (Workspace) o;
            return other.wsId == this.wsId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return wsId;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; a change on one side without the
     * other shifts every later value. Beacon and seat lists are fresh lists here, never null.
     */
    public Workspace(Parcel in) {
        this.wsId = in.readInt();
        this.locationId = in.readInt();
        this.title = in.readString();
        this.type = in.readString();
        this.bookable = in.readByte() == 1;
        this.isPublic = in.readByte() == 1;
        this.capacity = in.readInt();
        this.priceHour = in.readFloat();
        this.priceHalfDay = in.readFloat();
        this.priceDay = in.readFloat();
        this.priceMonth = in.readFloat();
        this.setupFee = in.readFloat();
        this.available24_7 = in.readByte() == 1;
        this.minimumBooking = in.readInt();
        this.maximumBooking = in.readInt();
        this.maxFutureDays = in.readInt();
        this.deposit = in.readFloat();
        this.imgLarge = in.readString();
        this.imgMedium = in.readString();
        this.imgThumb = in.readString();
        this.imgSmall = in.readString();
        this.venueId = in.readInt();
        // amenities is final and already initialised at its declaration, so entries are read
        // straight into it.
        in.readTypedList(amenities, Amenity.Companion.getCREATOR());
        this.quantity = in.readInt();
        this.instantBooking = in.readByte() == 1;
        this.wsDescription = in.readString();
        this.availableFrom = in.readInt();
        this.maxAvailability = in.readInt();
        this.beacons = new ArrayList<>();
        in.readTypedList(this.beacons, DashboardBeacon.CREATOR);
        this.seats = new ArrayList<>();
        in.readTypedList(this.seats, WorkspaceSeat.CREATOR);
        this.availableSeatsCount = in.readInt();
        this.notAvailable = in.readByte() == 1;
        this.isFavorite = in.readByte() == 1;
    }

    /**
     * Linear scan that returns the first workspace whose wsId matches, or null when none does or
     * the list is empty.
     */
    public static Workspace getWorkspace(List<Workspace> workspaceList, int workspaceId) {
        Workspace ws = null;
        for(Workspace workspace: workspaceList) {
            if(workspace.wsId == workspaceId) {
                ws = workspace;
                break;
            }
        }

        return ws;
    }

    /**
     * Does nothing when beacons is null, as in a workspace from the day-price constructor.
     */
    public void addBeacon(DashboardBeacon db) {
        if(beacons != null) {
            beacons.add(db);
        }
    }

    /**
     * Returns a new list with the same beacon objects, so callers can add or remove entries
     * without touching this workspace's list; it is empty when beacons is null.
     */
    public ArrayList<DashboardBeacon> getBeacons() {
        ArrayList<DashboardBeacon> newList = new ArrayList<>();
        if(beacons != null) {
            for(DashboardBeacon db: beacons) {
                newList.add(db);
            }
        }
        return newList;
    }

    /**
     * Case-insensitive substring test, so "Hot Desk" or "DESK" both count and null gives false.
     * This is looser than getHotDeskWorkspaces, which needs type to equal "desk" exactly.
     */
    public static boolean isDeskType(String type) {
        return (type != null && type.toLowerCase().contains("desk"));
    }

    /**
     * Keeps, in input order, the workspaces whose type is exactly "room" and which are bookable.
     */
    public static ArrayList<Workspace> getMeetingRoomWorkspaces(ArrayList<Workspace> workspaces) {
        ArrayList<Workspace> workspacesList = new ArrayList<>();
        for (int x = 0 ; x < workspaces.size() ; x++) {
            Workspace ws = workspaces.get(x);
            if (BOOKING_TYPE_ROOM.equals(ws.type) && ws.bookable)
                workspacesList.add(ws);
        }
        return workspacesList;
    }

    /**
     * Keeps, in input order, the workspaces whose type is exactly "desk"; unlike the room filter,
     * bookable is not checked.
     */
    public static ArrayList<Workspace> getHotDeskWorkspaces(ArrayList<Workspace> workspaces) {
        ArrayList<Workspace> workspacesList = new ArrayList<>();
        for(int x = 0; x < workspaces.size(); x++) {
            Workspace ws = workspaces.get(x);
            if(BOOKING_TYPE_DESK.equals(ws.type)) {
                workspacesList.add(ws);
            }
        }
        return workspacesList;
    }

    /**
     * Parses a workspace from server JSON, falling back to defaults for absent keys: ids become
     * -1, capacity and quantity 1, prices and fees 0, flags false and image URLs empty.
     * Availability fields start at -1 until setAvailabilityData runs.
     */
    public Workspace(JSONObject jsonObj) {
        this.wsId = jsonObj.optInt("ws_id", -1);
        this.locationId = jsonObj.optInt("location_id", -1);
        this.title = jsonObj.optString("title");
        // The type comes from the booked_as key, which the desk and room filters compare against.
        this.type = jsonObj.optString("booked_as");
        // An absent key is read as "1", so a workspace is bookable unless the server says
        // otherwise.
        this.bookable = AppUtil.parseStringToInt(jsonObj.optString("bookable", "1")) == 1;
        this.isPublic = jsonObj.optBoolean("public", false);
        this.capacity = jsonObj.optInt("capacity", 1);
        this.priceHour = (float) jsonObj.optDouble("price_hour", 0);
        this.priceHalfDay = (float) jsonObj.optDouble("price_half_day", 0);
        this.priceDay = (float) jsonObj.optDouble("price_day", 0);
        this.priceMonth = (float) jsonObj.optDouble("price_month", 0);
        this.setupFee = (float) jsonObj.optDouble("setup_fee", 0);
        this.deposit =  (float) jsonObj.optDouble("deposit", 0);
        jsonObj.optInt("group_id", 0);
        // Without an image object all four sizes become empty strings rather than null.
        JSONObject img = jsonObj.optJSONObject("image");
        if (img != null) {
            this.imgLarge = img.optString("large", "");
            this.imgMedium = img.optString("medium", "");
            this.imgSmall = img.optString("small", "");
            this.imgThumb = img.optString("thumb", "");
        } else {
            this.imgLarge = "";
            this.imgMedium = "";
            this.imgSmall = "";
            this.imgThumb = "";
        }
        this.venueId = jsonObj.optInt("venue_id", -1);
        this.available24_7 = jsonObj.optBoolean("24hour_booking", false);
        // Minimum booking, in minutes, at least 15.
        this.minimumBooking = Math.max((int)Math.round(jsonObj.optDouble("minimum_booking") * 60), 15);
        // Converts hours to minutes, so 2.5 becomes 150; an absent key gives 0, and unlike the
        // minimum no floor applies.
        this.maximumBooking = (int)Math.round(jsonObj.optDouble("maximum_booking", 0) * 60);
        this.maxFutureDays = jsonObj.optInt("max_future_days", -1);

        // Entries that are not JSON objects are skipped; missing amenity fields default to -1 or
        // empty text.
        JSONArray jAmenities = jsonObj.optJSONArray("amenities");
        if (jAmenities != null) {
            for (int x = 0; x < jAmenities.length(); x++) {
                JSONObject jAmenity = jAmenities.optJSONObject(x);
                if (jAmenity != null) {
                    Amenity amenity = new Amenity(
                            jAmenity.optInt("amenity_id", -1),
                            jAmenity.optString("amenity", ""),
                            jAmenity.optString("description", ""));
                    amenities.add(amenity);
                }
            }
        }
        this.quantity = jsonObj.optInt("quantity", 1);
        this.instantBooking = jsonObj.optBoolean("instant_booking", false);
        this.wsDescription = jsonObj.optString("description", "");
        this.availableFrom = -1;
        this.maxAvailability = -1;
        this.beacons = new ArrayList<>();
        JSONArray jBeacons = jsonObj.optJSONArray("beacons");
        if (jBeacons != null) {
            for(int x = 0; x < jBeacons.length(); x++) {
                JSONObject jBeacon = jBeacons.optJSONObject(x);
                if(jBeacon != null) {
                    // Each beacon is tagged with this workspace's location id, so locationId must
                    // be parsed before this loop.
                    DashboardBeacon db = new DashboardBeacon(jBeacon);
                    db.setVenueLocationId(this.locationId);
                    this.beacons.add(db);
                }
            }
        }

        this.seats = new ArrayList<>();
        JSONArray jSeats = jsonObj.optJSONArray("seats");
        if (jSeats != null) {
            for (int x = 0 ; x < jSeats.length(); x++) {
                JSONObject jSeat = jSeats.optJSONObject(x);
                if (jSeat != null) {
                    WorkspaceSeat workspaceSeat = new WorkspaceSeat(jSeat);
                    this.seats.add(workspaceSeat);
                }
            }
        }

        this.availableSeatsCount = -1;
        this.notAvailable = false;
    }

    /**
     * Availability for one workspace from a separate server response, applied with
     * setAvailabilityData. Its constructor is private, so instances come only from fromJson.
     */
    public static final class AvailabilityData {
        public final int workspaceId;
        final int availableFrom;
        final int maxAvailable;
        final int availableSeatsCount;
        final boolean notAvailable;

        private AvailabilityData(int workspaceId, int availableFrom, int maxAvailable, int availableSeatsCount, boolean notAvailable) {
            this.workspaceId = workspaceId;
            this.availableFrom = availableFrom;
            this.maxAvailable = maxAvailable;
            this.availableSeatsCount = availableSeatsCount;
            this.notAvailable = notAvailable;
        }

        static public AvailabilityData fromJson(JSONObject json) {
            int workspaceId = json.optInt("ws_id", -1);
            // Converts hours to minutes, so 1.5 becomes 90; an absent key gives -1 * 60 = -60.
            int maxAvailable = (int)Math.round(json.optDouble("max_availability", -1) * 60);

            int availableSeatsCount = json.optInt("total_seats", -1);

            // Expects "HH:MM" and stores minutes after midnight, so "09:30" becomes 9*60+30 = 570.
            // Text without exactly one colon gives -1; parts that are not numbers throw
            // NumberFormatException.
            String availableFromStr = json.optString("available_from", null);
            int availableFrom;
            if (availableFromStr == null)
                availableFrom = -1;
            else {
                String[] lst = availableFromStr.split(":");
                if (lst.length != 2)
                    availableFrom = -1;
                else
                    availableFrom = Integer.valueOf(lst[0]) * 60 + Integer.valueOf(lst[1]);
            }

            // notAvailable is always false for data built here.
            return new AvailabilityData(
                workspaceId,
                availableFrom,
                maxAvailable,
                availableSeatsCount,
                false
            );
        }
    }

    /**
     * Overwrites all four availability fields, so any data from fromJson resets notAvailable to
     * false. The data's workspaceId is not compared with wsId here.
     */
    public void setAvailabilityData(AvailabilityData data) {
        this.maxAvailability = data.maxAvailable;
        this.availableFrom = data.availableFrom;
        this.availableSeatsCount = data.availableSeatsCount;
        this.notAvailable = data.notAvailable;
    }

    /**
     * Copies every field except maxBookingDays. The amenity, beacon and seat lists are new lists
     * holding the same element objects, and null beacon or seat lists stay null.
     */
    public Workspace(Workspace other) {
        this.wsId = other.wsId;
        this.locationId = other.locationId;
        this.title = other.title;
        this.type = other.type;
        this.bookable = other.bookable;
        this.isPublic = other.isPublic;
        this.capacity = other.capacity;
        this.priceHour = other.priceHour;
        this.priceHalfDay = other.priceHalfDay;
        this.priceDay = other.priceDay;
        this.priceMonth = other.priceMonth;
        this.setupFee = other.setupFee;
        this.available24_7 = other.available24_7;
        this.minimumBooking = other.minimumBooking;
        this.maximumBooking = other.maximumBooking;
        this.maxFutureDays = other.maxFutureDays;
        this.deposit = other.deposit;
        this.imgLarge = other.imgLarge;
        this.imgMedium = other.imgMedium;
        this.imgThumb = other.imgThumb;
        this.imgSmall = other.imgSmall;
        this.venueId = other.venueId;
        this.amenities.addAll(other.amenities);
        this.quantity = other.quantity;
        this.instantBooking = other.instantBooking;
        this.wsDescription = other.wsDescription;
        this.availableFrom = other.availableFrom;
        this.maxAvailability = other.maxAvailability;
        this.beacons = other.beacons == null ? null : new ArrayList<>(other.beacons);
        this.seats = other.seats == null ? null : new ArrayList<>(other.seats);
        this.availableSeatsCount = other.availableSeatsCount;
        this.notAvailable = other.notAvailable;
        this.isFavorite = other.isFavorite;
    }

    /**
     * Concatenates each workspace's beacons in list order; null beacon lists add nothing because
     * getBeacons returns an empty list for them.
     */
    public static ArrayList<DashboardBeacon> getAllBeacons(List<Workspace> workspaces) {
        ArrayList<DashboardBeacon> allBeacons = new ArrayList<>();
        for(Workspace workspace: workspaces) {
            ArrayList<DashboardBeacon> dbList = workspace.getBeacons();
            allBeacons.addAll(dbList);
        }
        return allBeacons;
    }

    /**
     * Returns one line per repeated beacon name, or an empty string when all names are distinct.
     * Example: three beacons named A produce two lines, since the first one only fills the map.
     * Names are compared as HashMap keys, so two null names also count as a repeat.
     */
    public static String checkForDuplicateBeacon(List<Workspace> workspaces) {
        Map<String, DashboardBeacon> beaconInfoMap = new HashMap<>();
        String parseBeaconsError = "";
        ArrayList<DashboardBeacon> allBeacons = Workspace.getAllBeacons(workspaces);
        for(DashboardBeacon db: allBeacons) {
            if(beaconInfoMap.get(db.getName()) != null) {
                parseBeaconsError += "found duplicated beacon identifier: " + db.getName() + "\n";
            }
            beaconInfoMap.put(db.getName(), db);
        }
        return parseBeaconsError;
    }

    // Test workspace with only a day price set.
    public Workspace(float priceDay) {
        // Fills the rest with -1, empty or fixed values; beacons and seats are left null, which
        // addBeacon, getBeacons and the copy constructor allow for.
        this.wsId = -1;
        this.locationId = -1;
        this.title = "Test Workspace";
        this.type = Workspace.BOOKING_TYPE_ROOM;
        this.bookable = true;
        this.isPublic = true;
        this.capacity = -1;
        this.priceHour = -1;
        this.priceHalfDay = -1;
        this.priceDay = priceDay;
        this.priceMonth = -1;
        this.setupFee = -1;
        this.available24_7 = false;
        this.minimumBooking = -1;
        this.maximumBooking = 0;
        this.maxFutureDays = -1;
        this.deposit = -1;
        this.imgLarge = "";
        this.imgMedium = "";
        this.imgThumb = "";
        this.imgSmall = "";
        this.venueId = -1;
        this.quantity = -1;
        this.instantBooking = true;
        this.wsDescription = "";
        availableFrom = -1;
        maxAvailability = -1;
        availableSeatsCount = -1;
        notAvailable = false;
        isFavorite = false;
    }
}
