/*
 * Fills BeaconsSetupActivity's injected fields from Dagger providers. injectMembers first hands
 * the three fields declared in GenericActivity (database, persistence helper and venue repository)
 * to that class's injector. It then sets this class's five fields, calling get() on each provider
 * at injection time. Besides the constructor and the create factory, static helpers set one field
 * each.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;

public final class BeaconsSetupActivity_MembersInjector implements MembersInjector<BeaconsSetupActivity> {
    private final Provider<OptixDb> optixDbProvider;
    private final Provider<PersistenceUtil> persistenceUtilProvider;
    private final Provider<VenueRepository> venueRepositoryProvider;
    private final Provider<BeaconsRepository> beaconsRepositoryProvider;
    private final Provider<Retrofit> retrofitProvider;
    private final Provider<PrilatiaApplication> appProvider;
    private final Provider<VenueManager> venueManagerProvider;

    public BeaconsSetupActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<BeaconsRepository> beaconsRepositoryProvider, Provider<Retrofit> retrofitProvider, Provider<PrilatiaApplication> appProvider, Provider<VenueManager> venueManagerProvider) {
        // These assert checks only run when the JVM has assertions enabled; otherwise a null
        // provider fails later, at its first get().
        assert optixDbProvider != null;
        this.optixDbProvider = optixDbProvider;
        assert persistenceUtilProvider != null;
        this.persistenceUtilProvider = persistenceUtilProvider;
        assert venueRepositoryProvider != null;
        this.venueRepositoryProvider = venueRepositoryProvider;
        assert beaconsRepositoryProvider != null;
        this.beaconsRepositoryProvider = beaconsRepositoryProvider;
        assert retrofitProvider != null;
        this.retrofitProvider = retrofitProvider;
        assert appProvider != null;
        this.appProvider = appProvider;
        assert venueManagerProvider != null;
        this.venueManagerProvider = venueManagerProvider;
    }

    /**
     * Takes the app provider before the beacons repository and Retrofit providers, unlike the
     * constructor, and reorders them when passing them on; callers must follow this method's
     * order.
     */
    public static MembersInjector<BeaconsSetupActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<PrilatiaApplication> appProvider, Provider<BeaconsRepository> beaconsRepositoryProvider, Provider<Retrofit> retrofitProvider, Provider<VenueManager> venueManagerProvider) {
        return new BeaconsSetupActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, beaconsRepositoryProvider, retrofitProvider, appProvider, venueManagerProvider);
    }

    @Override
    public void injectMembers(BeaconsSetupActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The parent class's fields are injected before this class's own fields.
            GenericActivity_MembersInjector.injectOptixDb(instance, this.optixDbProvider);
            GenericActivity_MembersInjector.injectPersistenceUtil(instance, this.persistenceUtilProvider);
            GenericActivity_MembersInjector.injectVenueRepository(instance, this.venueRepositoryProvider);
            instance.beaconsRepository = this.beaconsRepositoryProvider.get();
            // The venue repository provider is read a second time here. Whether this field and the
            // parent's hold the same instance depends on how the provider is scoped.
            instance.venueRepository = this.venueRepositoryProvider.get();
            instance.retrofit = this.retrofitProvider.get();
            instance.app = this.appProvider.get();
            instance.venueManager = this.venueManagerProvider.get();
        }
    }

    /**
     * Unlike injectMembers, these helpers do not check instance for null.
     */
    public static void injectBeaconsRepository(BeaconsSetupActivity instance, Provider<BeaconsRepository> beaconsRepositoryProvider) {
        instance.beaconsRepository = beaconsRepositoryProvider.get();
    }

    public static void injectVenueRepository(BeaconsSetupActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
        instance.venueRepository = venueRepositoryProvider.get();
    }

    public static void injectRetrofit(BeaconsSetupActivity instance, Provider<Retrofit> retrofitProvider) {
        instance.retrofit = retrofitProvider.get();
    }

    public static void injectApp(BeaconsSetupActivity instance, Provider<PrilatiaApplication> appProvider) {
        instance.app = appProvider.get();
    }

    public static void injectVenueManager(BeaconsSetupActivity instance, Provider<VenueManager> venueManagerProvider) {
        instance.venueManager = venueManagerProvider.get();
    }
}
