/*
 * Dagger members injector that fills the dependency fields of PresenceStatusActivity from six
 * providers. A caller builds it through create or the constructor, then calls injectMembers once
 * per activity instance. Injection runs the GenericActivity helpers first, then the
 * ActiveBookingActivity helpers, and finally sets this activity's own repository and app fields.
 * The two static helpers each set a single field for code that injects fields one at a time.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PresenceStatusActivity_MembersInjector implements MembersInjector<PresenceStatusActivity> {
    private final javax.inject.Provider<OptixDb> optixDbProvider;
    private final javax.inject.Provider<PersistenceUtil> persistenceUtilProvider;
    private final javax.inject.Provider<VenueRepository> venueRepositoryProvider;
    private final javax.inject.Provider<BookingsRepository> bookingsRepositoryProvider;
    private final javax.inject.Provider<PrilatiaApplication> appProvider;
    private final javax.inject.Provider<BeaconsRepository> repositoryProvider;

    /**
     * The asserts check the providers only when JVM assertions are enabled; otherwise each value
     * is stored as given.
     */
    public PresenceStatusActivity_MembersInjector(
            javax.inject.Provider<OptixDb> optixDbProvider,
            javax.inject.Provider<PersistenceUtil> persistenceUtilProvider,
            javax.inject.Provider<VenueRepository> venueRepositoryProvider,
            javax.inject.Provider<BookingsRepository> bookingsRepositoryProvider,
            javax.inject.Provider<PrilatiaApplication> appProvider,
            javax.inject.Provider<BeaconsRepository> repositoryProvider) {
        assert optixDbProvider != null;
        this.optixDbProvider = optixDbProvider;
        assert persistenceUtilProvider != null;
        this.persistenceUtilProvider = persistenceUtilProvider;
        assert venueRepositoryProvider != null;
        this.venueRepositoryProvider = venueRepositoryProvider;
        assert bookingsRepositoryProvider != null;
        this.bookingsRepositoryProvider = bookingsRepositoryProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * Takes the app provider before the bookings provider, the reverse of the constructor, and
     * swaps them in the call below, so callers must keep this parameter order.
     */
    public static MembersInjector<PresenceStatusActivity> create(
            javax.inject.Provider<OptixDb> optixDbProvider,
            javax.inject.Provider<PersistenceUtil> persistenceUtilProvider,
            javax.inject.Provider<VenueRepository> venueRepositoryProvider,
            javax.inject.Provider<PrilatiaApplication> appProvider,
            javax.inject.Provider<BookingsRepository> bookingsRepositoryProvider,
            javax.inject.Provider<BeaconsRepository> repositoryProvider) {
        return new PresenceStatusActivity_MembersInjector(
                optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider, appProvider, repositoryProvider);
    }

    @Override
    public void injectMembers(PresenceStatusActivity instance) {
        // A null activity is rejected with NullPointerException before any field is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Ancestor-level fields are set first and the activity's own fields last;
        // venueRepositoryProvider and appProvider each feed two separate injection helpers.
        GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
        GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
        GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
        ActiveBookingActivity_MembersInjector.injectBookingsRepository(instance, bookingsRepositoryProvider);
        ActiveBookingActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
        ActiveBookingActivity_MembersInjector.injectApp(instance, appProvider);
        // Each injection pulls a BeaconsRepository from its provider, and instance.app gets its
        // own appProvider.get() call here.
        instance.repository = repositoryProvider.get();
        instance.app = appProvider.get();
    }

    /**
     * Sets just one field, for use when fields are injected individually rather than through
     * injectMembers.
     */
    public static void injectRepository(PresenceStatusActivity instance, javax.inject.Provider<BeaconsRepository> repositoryProvider) {
        instance.repository = repositoryProvider.get();
    }

    public static void injectApp(PresenceStatusActivity instance, javax.inject.Provider<PrilatiaApplication> appProvider) {
        instance.app = appProvider.get();
    }
}
