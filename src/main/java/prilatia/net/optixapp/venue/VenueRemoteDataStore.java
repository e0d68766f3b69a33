/*
 * Declares venue reads for the app plus one issue-report submission. Calls that yield a single
 * result use Single, while the user venue list, venue locations and reportIssue use Flowable.
 * Compared with VenueLocalDataStore, it adds venue lists, network, amenities and plans. Its filter
 * read takes a user id and type instead of only a booking type.
 */
package prilatia.net.optixapp.venue;

import android.support.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Amenity;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.plans.model.PlanKotlin;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork;

interface VenueRemoteDataStore {

    Flowable<List<VenueListItem>> getUserVenueList(String userId);

    Single<List<VenueListItem>> getVenueList(String q);

    Single<Boolean> getIsNetwork();

    Single<Venue> getVenue(int venueId);

    Flowable<VenueLocation> getVenueLocation(int locationId);

    Flowable<List<VenueLocation>> getVenueLocations();

    Single<VenueNetwork> getVenueNetwork(int venueId);

    Single<List<Workspace>> getWorkspaces();

    Single<List<Amenity>> getWorkspaceAmenities();

    /**
     * userId is an int here, whereas getUserVenueList takes it as a String.
     */
    Single<FilterSettings> getWorkspaceFilters(int userId, String type);

    Single<List<PlanKotlin>> getAllPlans();

    Flowable<Boolean> reportIssue(String name, String email, int workspaceId, int venueId, @Nullable String desc, @Nullable File photo);
}
