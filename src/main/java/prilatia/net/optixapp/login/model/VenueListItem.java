/*
 * Holds one venue as listed for selection: its id, name, logo URL and locations, with snake_case
 * JSON keys mapped for Gson. An item comes from JSON, from the field-by-field constructor, or from
 * a Venue and its VenueLocation records. getAcronym derives the initials that are drawn in place
 * of a missing logo.
 */
package prilatia.net.optixapp.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class VenueListItem {
    @Expose
    @SerializedName("venue_id")
    public final int venueId;
    @Expose
    @SerializedName("name")
    public final String name;
    @Expose
    @SerializedName("logo")
    public final String logoUrl;
    @Expose
    @SerializedName("locations")
    public final List<VenueListItemLocation> locations;

    public VenueListItem(int venueId, String name, String logoUrl, List<VenueListItemLocation> locations) {
        this.venueId = venueId;
        this.name = name;
        this.logoUrl = logoUrl;
        this.locations = locations;
    }

    /**
     * Copies the id, name and logo URL and converts each VenueLocation, keeping its id, name, city
     * and country; unlike the first constructor this always gives a non-null list, and a null
     * locations argument throws in the loop.
     */
    public VenueListItem(Venue venue, List<VenueLocation> locations) {
        this.venueId = venue.venueId;
        this.name = venue.name;
        this.logoUrl = venue.logoImageUrl;

        this.locations = new ArrayList<>();

        VenueListItemLocation locationItem;
        for (VenueLocation location: locations) {
            locationItem = new VenueListItemLocation(location.locationId, location.name,location.city,location.country);
            this.locations.add(locationItem);
        }

    }


    /**
     * Uppercases the first letter of at most the first two whitespace-separated words, e.g. "grand
     * hall studio" gives "GH". A leading space makes an empty first token that is skipped, so "
     * main hall" gives only "M". A name of only spaces splits into no tokens and returns "", and a
     * null name throws.
     */
    public String getAcronym() {

        String[] letters = name.split("\\s+");
        if(letters.length == 0) {
            return "";
        } else {
            StringBuilder result = new StringBuilder();
            for(int i = 0; i < Math.min(2, letters.length); i++)
                if(letters[i].length() > 0)
                    result.append(letters[i].substring(0, 1).toUpperCase());
            return result.toString();
        }
    }

    public static class VenueListItemLocation {
        @Expose
        @SerializedName("location_id")
        public final int locationId;
        @Expose
        @SerializedName("name")
        public final String name;
        @Expose
        @SerializedName("city")
        public final String city;
        @Expose
        @SerializedName("country")
        public final String country;

        public VenueListItemLocation(int locationId, String name, String city, String country){
            this.locationId = locationId;
            this.name = name;
            this.city = city;
            this.country = country;
        }
    }
}
