/*
 * Wraps an API reply whose venue list sits under a "response" object, alongside the HTTP status
 * kept by APIResponse.
 */
package prilatia.net.optixapp.login.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.data.APIResponse;

public class VenueListItemResponse extends APIResponse {
    @Expose
    @SerializedName("response")
    private final Wrapper response;

    public VenueListItemResponse(@NonNull HttpStatus httpStatus, Wrapper response) {
        super(httpStatus);
        this.response = response;
    }

    /**
     * A missing wrapper yields an empty immutable list, but a wrapper without a venues key returns
     * null, so callers still need a null check.
     */
    public List<VenueListItem> getVenues() {
        return response == null ? Collections.<VenueListItem>emptyList() : response.venues;
    }

    public static final class Wrapper {
        @Expose
        @SerializedName("venues")
        private final List<VenueListItem> venues;

        public Wrapper(List<VenueListItem> venues) {
            this.venues = venues;
        }
    }
}
