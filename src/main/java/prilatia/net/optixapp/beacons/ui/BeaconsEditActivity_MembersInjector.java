/*
 * Dagger members injector for BeaconsEditActivity, holding five providers. The database,
 * persistence and venue repository providers go to GenericActivity_MembersInjector's static
 * helpers to fill superclass fields. The venue repository, beacons repository and application
 * providers then fill this activity's own fields. The static inject methods let other generated
 * code set one field of this class from a given provider.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class BeaconsEditActivity_MembersInjector implements MembersInjector<BeaconsEditActivity> {
    private final Provider<OptixDb> optixDbProvider;
    private final Provider<PersistenceUtil> persistenceUtilProvider;
    private final Provider<VenueRepository> venueRepositoryProvider;
    private final Provider<BeaconsRepository> beaconsRepositoryProvider;
    private final Provider<PrilatiaApplication> appProvider;

    public BeaconsEditActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<BeaconsRepository> beaconsRepositoryProvider, Provider<PrilatiaApplication> appProvider) {
        // Each null check runs only when the JVM has assertions enabled.
        assert optixDbProvider != null;
        this.optixDbProvider = optixDbProvider;
        assert persistenceUtilProvider != null;
        this.persistenceUtilProvider = persistenceUtilProvider;
        assert venueRepositoryProvider != null;
        this.venueRepositoryProvider = venueRepositoryProvider;
        assert beaconsRepositoryProvider != null;
        this.beaconsRepositoryProvider = beaconsRepositoryProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    /**
     * create takes the application provider before the beacons repository provider, the reverse of
     * the constructor's order, and passes them on in the constructor's order.
     */
    public static MembersInjector<BeaconsEditActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<PrilatiaApplication> appProvider, Provider<BeaconsRepository> beaconsRepositoryProvider) {
        return new BeaconsEditActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, beaconsRepositoryProvider, appProvider);
    }

    @Override
    public void injectMembers(BeaconsEditActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Superclass fields are injected first, then the fields declared in this class.
        GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
        GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
        // The same venue repository provider is used twice, once through the GenericActivity
        // helper and once for this class's venueRepository field, so its get() is called twice.
        GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
        instance.venueRepository = venueRepositoryProvider.get();
        instance.beaconsRepository = beaconsRepositoryProvider.get();
        instance.app = appProvider.get();
    }

    public static void injectVenueRepository(BeaconsEditActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
        instance.venueRepository = venueRepositoryProvider.get();
    }

    public static void injectBeaconsRepository(BeaconsEditActivity instance, Provider<BeaconsRepository> beaconsRepositoryProvider) {
        instance.beaconsRepository = beaconsRepositoryProvider.get();
    }

    public static void injectApp(BeaconsEditActivity instance, Provider<PrilatiaApplication> appProvider) {
        instance.app = appProvider.get();
    }
}
