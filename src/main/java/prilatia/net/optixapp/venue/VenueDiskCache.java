/*
 * Persists the venue, its workspace and location lists, and the available workspaces and filter
 * settings for each booking type in a DiskCache, each under its own string key. Every getter
 * except getSelectedLocationId goes through read(), which looks the key up lazily when the
 * Flowable is subscribed and emits at most one value. The list getters then unwrap the holder
 * objects the lists were saved in. Every setter goes through save(), which writes on the caller's
 * thread. The selected location id is the one value not kept in the DiskCache; it comes from
 * PersistenceUtil instead.
 */
package prilatia.net.optixapp.venue;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.concurrent.Callable;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.utilities.Optional;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

/**
 * Keeps venue data on disk so it survives restarts. A read completes without emitting when
 * nothing is stored; a failed save is logged and dropped.
 */
class VenueDiskCache implements VenueLocalDataStore {

    /**
     * Used only to read the selected location id through PersistenceUtil.
     */
    private final PrilatiaApplication app;
    private final DiskCache diskCache;

    // Lists are stored inside these holders, since DiskCache reads back by class.
    private static final class WorkspaceList {
        final List<Workspace> items;

        WorkspaceList(List<Workspace> items) {
            this.items = items;
        }
    }

    private static final class LocationList {
        final List<VenueLocation> items;

        LocationList(List<VenueLocation> items) {
            this.items = items;
        }
    }

    VenueDiskCache(PrilatiaApplication app, DiskCache diskCache) {
        this.app = app;
        this.diskCache = diskCache;
    }

    /**
     * The lookup runs again on each subscription, on the subscribing thread, because no scheduler
     * is set here. An exception thrown by the lookup reaches the subscriber as onError. The map
     * step only ever sees present values, because the filter before it drops empty ones.
     */
    private <T> Flowable<T> read(final String key, final Class<T> classOf) {
        return Flowable.fromCallable(new Callable<Optional<T>>() {
            @Override
            public Optional<T> call() throws Exception {
                return diskCache.get(key, classOf);
            }
        }).filter(new Predicate<Optional<T>>() {
            @Override
            public boolean test(Optional<T> optional) throws Exception {
                return optional.isPresent();
            }
        }).map(new Function<Optional<T>, T>() {
            @Override
            public T apply(Optional<T> optional) throws Exception {
                return optional.getOrThrow();
            }
        });
    }

    /**
     * Runs synchronously and catches only RuntimeException, so the caller gets no sign that
     * nothing was written.
     */
    private void save(String key, Object obj) {
        try {
            diskCache.put(key, obj);
        } catch (RuntimeException e) {
            Timber.e(e, "Unable to save %s to disk.", key);
        }
    }

    /**
     * Folds booking types into two key suffixes: a case-insensitive match of BOOKING_TYPE_DESK
     * gives "desk", and anything else, null included, gives "room". So desk availability lives
     * under "available_desk" while every other type shares "available_room"; filters use
     * "filters_" the same way.
     */
    private static String slot(String bookingType) {
        return Workspace.BOOKING_TYPE_DESK.equalsIgnoreCase(bookingType) ? "desk" : "room";
    }

    /**
     * Shared by both workspace getters to take the list out of its holder.
     */
    private static final Function<WorkspaceList, List<Workspace>> WORKSPACES =
            new Function<WorkspaceList, List<Workspace>>() {
                @Override
                public List<Workspace> apply(WorkspaceList list) throws Exception {
                    return list.items;
                }
            };

    @Override
    public Flowable<Venue> getVenue() {
        return read("venue", Venue.class);
    }

    @Override
    public void saveVenue(Venue venue) {
        save("venue", venue);
    }

    @Override
    public Flowable<List<Workspace>> getWorkspaces() {
        return read("workspaces", WorkspaceList.class).map(WORKSPACES);
    }

    @Override
    public void saveWorkspaces(List<Workspace> workspaces) {
        save("workspaces", new WorkspaceList(workspaces));
    }

    @Override
    public Flowable<List<Workspace>> getAvailableWorkspaces(String bookingType) {
        return read("available_" + slot(bookingType), WorkspaceList.class).map(WORKSPACES);
    }

    @Override
    public void saveAvailableWorkspaces(String bookingType, List<Workspace> workspaces) {
        save("available_" + slot(bookingType), new WorkspaceList(workspaces));
    }

    @Override
    public Flowable<List<VenueLocation>> getVenueLocations() {
        return read("locations", LocationList.class).map(new Function<LocationList, List<VenueLocation>>() {
            @Override
            public List<VenueLocation> apply(LocationList list) throws Exception {
                return list.items;
            }
        });
    }

    @Override
    public void saveVenueLocations(List<VenueLocation> venueLocations) {
        save("locations", new LocationList(venueLocations));
    }

    @Override
    public Flowable<FilterSettings> getWorkspaceFilters(String bookingType) {
        return read("filters_" + slot(bookingType), FilterSettings.class);
    }

    @Override
    public void saveWorkspaceFilters(String bookingType, FilterSettings filter) {
        save("filters_" + slot(bookingType), filter);
    }

    @Override
    public Flowable<Integer> getSelectedLocationId() {
        // Flowable.just reads the id when this method is called, not at subscription, so a
        // Flowable kept and subscribed later still emits the id from that moment.
        return Flowable.just(PersistenceUtil.getSelectedVenueLocationId(app));
    }
}
