/*
 * Mostly final model of one venue location, filled in one of three ways. Gson can fill it through
 * the @Expose fields, via OperationHourDeserializer, which also sets operationHours. It can be
 * built by hand from an org.json object, with defaults for missing keys. It can also be rebuilt
 * from a Parcel written by writeToParcel. A few mutable derived fields sit beside the JSON data
 * and are set by setWorkspace24Settings or by callers. Static helpers look locations up in the
 * shared lists held by APIVenueService, so they return null until those lists are loaded.
 */
package prilatia.net.optixapp.venue.venueLocation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.model.WifiPresence;
import prilatia.net.optixapp.dataModels.AmenityResponse;
import prilatia.net.optixapp.dataModels.OperationHour;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class VenueLocation implements Parcelable {

    /**
     * Same value the JSONObject constructor uses for locationId and venueId when the key is
     * absent.
     */
    public static final int LOCATION_UNKNOWN = -1;
    /**
     * Raw Creator that Android uses to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public VenueLocation createFromParcel(Parcel in) {
            return new VenueLocation(in);
        }

        public VenueLocation[] newArray(int size) {
            return new VenueLocation[size];
        }
    };
    @Expose @SerializedName("location_id")
    public final int locationId;
    @Expose @SerializedName("venue_id")
    public final int venueId;
    @Expose @SerializedName("name")
    public final String name;
    @Expose @SerializedName("description")
    public final String description;
    @Expose @SerializedName("address")
    public final String address;
    @Expose @SerializedName("address2")
    public final String address2;
    @Expose @SerializedName("country")
    public final String country;
    @Expose @SerializedName("city")
    public final String city;
    @Expose @SerializedName("latitude")
    public final double latitude;
    @Expose @SerializedName("longitude")
    public final double longitude;
    @Expose @SerializedName("geo_radius")
    public final int radius;
    @Expose @SerializedName("timezone")
    public final String timezone;
    @Expose @SerializedName("timezone_name")
    public final String timeZoneName;
    @Expose @SerializedName("timezone_offset")
    public final int timeZoneOffset;
    @Expose @SerializedName("website")
    public final String website;
    @Expose @SerializedName("email")
    public final String email;
    @Expose @SerializedName("phone")
    public final String phoneNumber;
    public Map<Integer, OperationHour> operationHours;
    @Expose @SerializedName("map")
    public final VenueLocation.LocationMap locationMap;
    @Expose @SerializedName("wifi_ip")
    public final WifiPresence wifiPresence;
    @Expose @SerializedName("amenities")
    public final AmenityResponse amenities;
    /**
     * Elements are written with writeTypedList and read back through Gallery.CREATOR.
     */
    @Expose @SerializedName("gallery")
    public final List<Gallery> gallery;
    @Expose @SerializedName("host")
    public final VenueLocation.Host host;

    // derivatives
    public boolean hasWorkspaces24_7 = false;
    /**
     * These derived flags and distanceFromCurrentLocation are neither exposed to Gson nor written
     * to the Parcel. A copy rebuilt from a Parcel therefore starts at false and 0 until
     * setWorkspace24Settings or the caller sets them again.
     */
    public boolean hasWorkspaces24_7_room = false;
    public boolean hasWorkspaces24_7_desk = false;
    public boolean allWorkspacesFree = false;

    public float distanceFromCurrentLocation = 0;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one place but not the other shifts every later read.
     */
    public VenueLocation(Parcel in) {
        locationId = in.readInt();
        venueId = in.readInt();
        name = in.readString();
        description = in.readString();
        address = in.readString();
        address2 = in.readString();
        country = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readInt();
        timezone = in.readString();
        timeZoneName = in.readString();
        timeZoneOffset = in.readInt();
        website = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        operationHours = new HashMap<>();
        // The map is read into a fresh HashMap, using OperationHour's class loader to rebuild its
        // values.
        in.readMap(operationHours, OperationHour.class.getClassLoader());
        locationMap = in.readParcelable(VenueLocation.LocationMap.class.getClassLoader());
        wifiPresence = in.readParcelable(WifiPresence.class.getClassLoader());
        amenities = in.readParcelable(AmenityResponse.class.getClassLoader());
        gallery = new ArrayList<>();
        in.readTypedList(gallery, Gallery.CREATOR);
        host = in.readParcelable(VenueLocation.Host.class.getClassLoader());
    }

    /**
     * Builds a location from an org.json object. Missing ids and coordinates fall back to -1,
     * geo_radius to 200, timezone_offset to 0, and text to the empty string. Hours, map, wifi
     * presence, amenities and host are not read here and stay null; only the gallery is parsed.
     */
    public VenueLocation(JSONObject jLocation) {
        locationId = jLocation.optInt("location_id", -1);
        venueId = jLocation.optInt("venue_id", -1);
        name = jLocation.optString("name", "");
        description = jLocation.optString("description", "");
        address = jLocation.optString("address", "");
        address2 = jLocation.optString("address2", "");
        country = jLocation.optString("country", "");
        city = jLocation.optString("city", "");
        latitude = jLocation.optDouble("latitude", -1.0d);
        longitude = jLocation.optDouble("longitude", -1.0d);
        radius = jLocation.optInt("geo_radius", 200);
        timezone = jLocation.optString("timezone", "");
        timeZoneName = jLocation.optString("timezone_name", "");
        timeZoneOffset = jLocation.optInt("timezone_offset", 0);
        website = jLocation.optString("website", "");
        email = jLocation.optString("email", "");
        phoneNumber = jLocation.optString("phone", "");
        operationHours = null;
        locationMap = null;
        wifiPresence = null;
        amenities = null;
        gallery = new ArrayList<>();

        // A gallery entry is kept only when it is an object holding a "URL" object. Missing
        // medium, large or original sizes become empty strings, and a missing image_id or
        // location_id becomes 0.
        JSONArray galleryArray = jLocation.optJSONArray("gallery");
        if (galleryArray != null) {
            for (int i = 0; i < galleryArray.length(); i++) {
                JSONObject galleryObject = galleryArray.optJSONObject(i);
                if (galleryObject != null) {
                    JSONObject urlObject = galleryObject.optJSONObject("URL");
                    if (urlObject != null) {
                        ImageUrl imageUrl = new ImageUrl(urlObject.optString("medium"), urlObject.optString("large"),urlObject.optString("original"));
                        Gallery tempGallery = new Gallery(galleryObject.optInt("image_id"), galleryObject.optInt("location_id"), imageUrl);
                        gallery.add(tempGallery);
                    }
                }
            }
        }
        host = null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field; null nested Parcelables are
     * written as null and read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationId);
        dest.writeInt(venueId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(address2);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radius);
        dest.writeString(timezone);
        dest.writeString(timeZoneName);
        dest.writeInt(timeZoneOffset);
        dest.writeString(website);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeMap(operationHours);
        dest.writeParcelable(locationMap, flags);
        dest.writeParcelable(wifiPresence, flags);
        dest.writeParcelable(amenities, flags);
        dest.writeTypedList(gallery);
        dest.writeParcelable(host, flags);
    }

    /**
     * Returns the empty string rather than null when no map was parsed, as after the JSONObject
     * constructor.
     */
    public String getLocationMapUrl() {
        return locationMap != null ? locationMap.url : "";
    }

    /**
     * Joins address, address2, city and country with ", ", skipping each part that AppUtil.isNull
     * flags, so no leading or doubled separator appears. For example, with address "1 Main St", no
     * address2, city "Springfield" and no country, the result is "1 Main St, Springfield".
     */
    public String getFullAddress() {
        String fullAddress = "";
        if (!AppUtil.isNull(address)) fullAddress += address;
        if (!AppUtil.isNull(address2)) fullAddress += (fullAddress.isEmpty() ? "" : ", ") + address2;
        if (!AppUtil.isNull(city)) fullAddress += (fullAddress.isEmpty() ? "" : ", ") + city;
        if (!AppUtil.isNull(country)) fullAddress += (fullAddress.isEmpty() ? "" : ", ") + country;
        return fullAddress;
    }

    /**
     * Recomputes the four derived flags from a workspace list, which must not be null. With
     * alreadyFiltered false, only workspaces whose locationId equals this location's are
     * considered; with true, the list is taken as is. Workspaces with a negative wsId are ignored
     * entirely. For an empty or fully skipped list, the 24/7 flags end false and allWorkspacesFree
     * ends true.
     */
    public void setWorkspace24Settings(List<Workspace> workspaces, boolean alreadyFiltered) {
        boolean has24_7 = false, has24_7_room = false, has24_7_desk = false, allWsFree = true;

        ArrayList<Workspace> filteredWorkspaces = new ArrayList<>();
        if (alreadyFiltered) {
            filteredWorkspaces.addAll(workspaces);
        } else {
            for (Workspace workspace: workspaces) {
                if (workspace.locationId == locationId)
                    filteredWorkspaces.add(workspace);
            }
        }

        for (int i = 0; i < filteredWorkspaces.size(); i++){
            Workspace ws = filteredWorkspaces.get(i);
            if (ws.wsId < 0)
                continue;

            if (ws.available24_7 && !has24_7)
                has24_7 = true;

            // Room and desk flags also need a case-insensitive type match and bookable set, so an
            // unbookable 24/7 room sets only has24_7.
            if (ws.available24_7 && !has24_7_room
                    && ws.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)
                    && ws.bookable)
                has24_7_room = true;

            if (ws.available24_7 && !has24_7_desk
                    && ws.type.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)
                    && ws.bookable)
                has24_7_desk = true;

            // A workspace with any price above zero for hour, half day, day or month clears the
            // flag, and it cannot turn true again within this call.
            if (allWsFree
                    && (ws.priceHour > 0 || ws.priceHalfDay > 0 || ws.priceDay > 0 || ws.priceMonth > 0))
                allWsFree = false;
        }

        // Fields are assigned only after the loop, so the four flags change together.
        hasWorkspaces24_7 = has24_7;
        hasWorkspaces24_7_room = has24_7_room;
        hasWorkspaces24_7_desk = has24_7_desk;
        allWorkspacesFree = allWsFree;
    }

    /**
     * Returns the {@link VenueLocation} whose id is persisted as the selected location, or
     * <code>null</code> if {@link APIVenueService#venueLocations} is not loaded or does not
     * contain it.
     *
     * @return selected {@link VenueLocation} from {@link APIVenueService#venueLocations}
     */
    @Nullable
    public static VenueLocation getSelectedVenueLocation(Context context) {
        return getVenueLocation(PersistenceUtil.getSelectedVenueLocationId(context));
    }

    /**
     * Return null if locations are unloaded or if a location with the provided <code>locationId</code>
     * is not in {@link APIVenueService#venueLocations}.
     *
     * @return the {@link VenueLocation} with <code>locationId</code> from {@link APIVenueService#venueLocations}
     */
    @Nullable
    public static VenueLocation getVenueLocation(int locationId) {
        if (APIVenueService.venueLocations == null)
            return null;
        // Linear scan; the first location whose id matches is returned.
        for (VenueLocation location : APIVenueService.venueLocations)
            if (locationId == location.locationId)
                return location;
        return null;
    }

    /**
     * @param workspaces workspaces to filter
     * @param location the location to filter by
     *
     * @return a list of all {@link Workspace} instances that exist in the location
     */
    public static ArrayList<Workspace> getLocationWorkspaces(List<Workspace> workspaces, VenueLocation location) {
        // A new list is returned on every call, empty when either argument is null or nothing
        // matches.
        ArrayList<Workspace> workspacesList = new ArrayList<>();
        if (location == null || workspaces == null)
            return workspacesList;
        for (int i = 0; i < workspaces.size(); i++) {
            Workspace ws = workspaces.get(i);
            if (ws.locationId == location.locationId)
                workspacesList.add(ws);
        }
        return workspacesList;
    }

    /**
     * Returns the {@link VenueLocation} that the given <code>workspaceId</code> is located in
     * if there is one. Returns <code>null</code> if the venue data is not loaded or if either the
     * workspace or the location does not exist in {@link APIVenueService}.
     */
    public static VenueLocation getLocationFromWorkspaceId(int workspaceId) {
        // The venue itself must also be loaded, even though only the two lists are searched.
        if (APIVenueService.venue == null
                || APIVenueService.workspaces == null
                || APIVenueService.venueLocations == null)
            return null;

        // For each workspace with the given id, scans the locations for its locationId. If that
        // workspace's location is missing, the scan carries on with any later workspace sharing
        // the same id.
        for (Workspace workspace : APIVenueService.workspaces) {
            for (VenueLocation location : APIVenueService.venueLocations) {
                if (workspace.wsId == workspaceId && workspace.locationId == location.locationId) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * Holds the map image URL; url is private but read directly by getLocationMapUrl in the
     * enclosing class.
     */
    static final class LocationMap implements Parcelable {
        public static final Parcelable.Creator<VenueLocation.LocationMap> CREATOR = new Parcelable.Creator<VenueLocation.LocationMap>() {
            public VenueLocation.LocationMap createFromParcel(Parcel in) {
                return new VenueLocation.LocationMap(in);
            }

            public VenueLocation.LocationMap[] newArray(int size) {
                return new VenueLocation.LocationMap[size];
            }
        };
        @Expose @SerializedName("url")
        private final String url;

        public LocationMap (String url) {
            this.url = url;
        }

        private LocationMap (Parcel in) {
            url = in.readString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        public int describeContents() {
            return 0;
        }
    }

    public static final class Host implements Parcelable {
        public static final Parcelable.Creator<VenueLocation.Host> CREATOR = new Parcelable.Creator<VenueLocation.Host>() {
            public VenueLocation.Host createFromParcel(Parcel in) {
                return new VenueLocation.Host(in);
            }

            public VenueLocation.Host[] newArray(int size) {
                return new VenueLocation.Host[size];
            }
        };
        @Expose
        public final String name;
        @Expose
        public final String surname;
        @Expose
        public final int userId;
        @Expose
        public final String roundImage;

        /**
         * Reads in the same order that writeToParcel below writes.
         */
        private Host(Parcel in) {
            name = in.readString();
            surname = in.readString();
            userId = in.readInt();
            roundImage = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(surname);
            dest.writeInt(userId);
            dest.writeString(roundImage);
        }

        /**
         * Joins with a single space; a null part appears as the text "null".
         */
        public String getFullName() {
            return name + " " + surname;
        }
    }

}
