/*
 * The interface for local venue data used by VenueInMemoryCache and StubVenueLocalDataStore. Reads
 * return Flowables and saves are synchronous void calls. The implementations shown keep separate
 * entries per booking type, one for desks and one for every other type.
 */
package prilatia.net.optixapp.venue;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

interface VenueLocalDataStore {

    Flowable<Venue> getVenue();

    Flowable<List<Workspace>> getWorkspaces();

    /**
     * bookingType selects a stored list. In the implementations shown, any value that is not the
     * desk type shares the same entry.
     */
    Flowable<List<Workspace>> getAvailableWorkspaces(String bookingType);

    Flowable<List<VenueLocation>> getVenueLocations();

    Flowable<FilterSettings> getWorkspaceFilters(String bookingType);

    /**
     * The stub emits -1 here, while the in-memory store reads a persisted value.
     */
    Flowable<Integer> getSelectedLocationId();

    void saveVenue(Venue venue);

    void saveWorkspaces(List<Workspace> workspaces);

    void saveAvailableWorkspaces(String bookingType, List<Workspace> workspaces);

    void saveVenueLocations(List<VenueLocation> venueLocations);

    void saveWorkspaceFilters(String bookingType, FilterSettings filter);

}
