/*
 * An in-memory VenueLocalDataStore that keeps the venue, workspaces, available rooms and desks,
 * locations and both filter sets in timestamped InMemoryCache slots, each with its own duration.
 * Reads wrap a slot in fromCallable, so the slot is read at subscription time, then pass it
 * through the inherited filterStaleObjects. Saves copy incoming lists. The venue, workspace and
 * location saves also assign the same stored object to static fields on APIVenueService, so the
 * cache and those fields share instances. A booking type that equals BOOKING_TYPE_DESK, ignoring
 * case, uses the desk slots; any other value, including null, uses the room slots.
 */
package prilatia.net.optixapp.venue;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.persistence.InMemoryCache;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

class VenueInMemoryCache extends InMemoryCache implements VenueLocalDataStore {

    private final PrilatiaApplication app;

    /**
     * The constructor argument is a duration in milliseconds: 5 minutes gives 300,000 ms.
     */
    private final InMemoryCache.Optional<Venue>
            inMemoryVenue = new InMemoryCache.TimestampedOptional<>(TimeUnit.MINUTES.toMillis(5));

    /**
     * 120 seconds gives 120,000 ms.
     */
    private final InMemoryCache.Optional<List<Workspace>>
            inMemoryWorkspaces = new InMemoryCache.TimestampedOptional<>(TimeUnit.SECONDS.toMillis(120));

    /**
     * Rooms and desks get the shortest duration here, 30 seconds or 30,000 ms, and each has its
     * own slot.
     */
    private final InMemoryCache.Optional<List<Workspace>>
            inMemoryRooms = new InMemoryCache.TimestampedOptional<>(TimeUnit.SECONDS.toMillis(30));

    private final InMemoryCache.Optional<List<Workspace>>
            inMemoryDesks = new InMemoryCache.TimestampedOptional<>(TimeUnit.SECONDS.toMillis(30));

    private final InMemoryCache.Optional<List<VenueLocation>>
            inMemoryLocation = new InMemoryCache.TimestampedOptional<>(TimeUnit.MINUTES.toMillis(5));

    private final InMemoryCache.Optional<FilterSettings>
            inMemoryRoomFilter = new InMemoryCache.TimestampedOptional<>(TimeUnit.MINUTES.toMillis(5));

    private final InMemoryCache.Optional<FilterSettings>
            inMemoryDeskFilter = new InMemoryCache.TimestampedOptional<>(TimeUnit.MINUTES.toMillis(5));

    /**
     * app is used only to look up the selected location id.
     */
    public VenueInMemoryCache(PrilatiaApplication app) {
        this.app = app;
    }

    @Override
    public Flowable<Venue> getVenue() {
        // fromCallable defers the slot lookup to subscription, so a save made after getVenue is
        // called but before subscribing is still seen.
        return Flowable.fromCallable(new Callable<Optional<Venue>>() {
            @Override
            public Optional<Venue> call() throws Exception {
                return inMemoryVenue;
            }
        }).compose(this.<Venue>filterStaleObjects());
    }

    @Override
    public void saveVenue(Venue venue) {
        this.inMemoryVenue.setObject(venue);
        // Stores the same Venue object in the cache slot and in the static field, with no copy.
        APIVenueService.venue = venue;
    }

    @Override
    public Flowable<List<Workspace>> getWorkspaces() {
        return Flowable.fromCallable(new Callable<Optional<List<Workspace>>>() {
            @Override
            public Optional<List<Workspace>> call() throws Exception {
                return inMemoryWorkspaces;
            }
        }).compose(this.<List<Workspace>>filterStaleObjects());
    }

    @Override
    public void saveWorkspaces(List<Workspace> workspaces) {
        // Copying shields the cache from later changes to the caller's list. Because the static
        // field receives the same copy, changes made through APIVenueService.workspaces show up in
        // the cache.
        final ArrayList<Workspace> spaces = new ArrayList<>(workspaces);
        this.inMemoryWorkspaces.setObject(spaces);
        APIVenueService.workspaces = spaces;
    }

    @Override
    public Flowable<List<Workspace>> getAvailableWorkspaces(final String bookingType) {
        return Flowable.fromCallable(new Callable<Optional<List<Workspace>>>() {
            @Override
            public Optional<List<Workspace>> call() throws Exception {
                // equalsIgnoreCase(null) is false, so a null bookingType reads the room slot.
                if (Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType)) {
                    return inMemoryDesks;
                } else {
                    return inMemoryRooms;
                }
            }
        }).compose(this.<List<Workspace>>filterStaleObjects());
    }

    @Override
    public void saveAvailableWorkspaces(String bookingType, List<Workspace> workspaces) {
        // Must use the same desk/room rule as getAvailableWorkspaces, or saved lists would land in
        // a slot that reads never check.
        if (Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType)) {
            this.inMemoryDesks.setObject(new ArrayList<>(workspaces));
        } else {
            this.inMemoryRooms.setObject(new ArrayList<>(workspaces));
        }
    }

    @Override
    public Flowable<List<VenueLocation>> getVenueLocations() {
        return Flowable.fromCallable(new Callable<Optional<List<VenueLocation>>>() {
            @Override
            public Optional<List<VenueLocation>> call() throws Exception {
                return inMemoryLocation;
            }
        }).compose(this.<List<VenueLocation>>filterStaleObjects());
    }

    @Override
    public Flowable<Integer> getSelectedLocationId() {
        // Not cached. Flowable.just evaluates its argument when this method is called, so the id
        // is read at assembly time, not at each subscription.
        return Flowable.just(PersistenceUtil.getSelectedVenueLocationId(this.app));
    }

    @Override
    public void saveVenueLocations(List<VenueLocation> venueLocations) {
        // The same copy goes to both the cache and the static field, so the two share one list.
        final ArrayList<VenueLocation> values = new ArrayList<>(venueLocations);
        this.inMemoryLocation.setObject(values);
        APIVenueService.venueLocations = values;
    }

    @Override
    public Flowable<FilterSettings> getWorkspaceFilters(final String bookingType) {
        return Flowable.fromCallable(new Callable<Optional<FilterSettings>>() {
            @Override
            public Optional<FilterSettings> call() throws Exception {
                if (Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType)) {
                    return inMemoryDeskFilter;
                } else {
                    return inMemoryRoomFilter;
                }
            }
        }).compose(this.<FilterSettings>filterStaleObjects());
    }

    @Override
    public void saveWorkspaceFilters(String bookingType, FilterSettings filter) {
        // Unlike the list saves, the FilterSettings object is stored as given, without a copy.
        if (Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType)) {
            this.inMemoryDeskFilter.setObject(filter);
        } else {
            this.inMemoryRoomFilter.setObject(filter);
        }
    }

}
