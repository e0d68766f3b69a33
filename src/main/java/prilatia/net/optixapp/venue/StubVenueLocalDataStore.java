/*
 * A VenueLocalDataStore that stores nothing. Every read except the selected location id completes
 * without emitting, and every save discards its argument. Whatever is saved, the next read behaves
 * exactly as before.
 */
package prilatia.net.optixapp.venue;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public final class StubVenueLocalDataStore implements VenueLocalDataStore {

    @Override
    public Flowable<Venue> getVenue() {
        // Flowable.empty completes straight away with no item, so subscribers see only onComplete.
        return Flowable.empty();
    }

    @Override
    public Flowable<List<Workspace>> getWorkspaces() {
        return Flowable.empty();
    }

    @Override
    public Flowable<List<Workspace>> getAvailableWorkspaces(String bookingType) {
        return Flowable.empty();
    }

    @Override
    public Flowable<List<VenueLocation>> getVenueLocations() {
        return Flowable.empty();
    }

    @Override
    public Flowable<FilterSettings> getWorkspaceFilters(String bookingType) {
        return Flowable.empty();
    }

    @Override
    public Flowable<Integer> getSelectedLocationId() {
        // Emits the single value -1 and completes. This is the only read here that produces an
        // item.
        return Flowable.just(-1);
    }

    /**
     * Intentionally does nothing; getVenue stays empty afterwards.
     */
    @Override
    public void saveVenue(Venue venue) {

    }

    @Override
    public void saveWorkspaces(List<Workspace> workspaces) {

    }

    @Override
    public void saveAvailableWorkspaces(String bookingType, List<Workspace> workspaces) {

    }

    @Override
    public void saveVenueLocations(List<VenueLocation> venueLocations) {

    }

    @Override
    public void saveWorkspaceFilters(String bookingType, FilterSettings filter) {

    }

}
