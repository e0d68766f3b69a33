/*
 * Holds the venue locations that Gson reads from the "response" field of an API reply, along with
 * the status handed to the parent class.
 */
package prilatia.net.optixapp.venue.venueLocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.NonNull;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.data.APIResponse;

public class VenueLocationsResponse extends APIResponse {

    @SerializedName("response")
    @Expose
    private final List<VenueLocation> locations;

    public VenueLocationsResponse(@NonNull HttpStatus httpStatus, List<VenueLocation> locations) {
        super(httpStatus);
        this.locations = locations;
    }

    public List<VenueLocation> getVenueLocations() {
        // A missing or null field gives an immutable empty list instead of null, so callers can
        // iterate without checking.
        return locations == null ? Collections.emptyList() : locations;
    }
}
