/*
 * Dagger factory that builds BeaconsRepository from four providers. The constructor keeps the
 * providers, get() asks each provider for a value and builds a new repository every time, and
 * create is the static entry point the generated component uses. Because each call makes a new
 * instance, each repository gets its own presence cache unless the binding is scoped elsewhere.
 */
package prilatia.net.optixapp.beacons;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.venue.VenueManager;

public final class BeaconsRepository_Factory implements Factory<BeaconsRepository> {
    private final Provider<PrilatiaApplication> appProvider;

    private final Provider<Retrofit> retrofitProvider;

    private final Provider<Gson> gsonProvider;

    private final Provider<VenueManager> venueManagerProvider;

    /**
     * The null checks are Java asserts, so they run only when assertions are enabled. Otherwise a
     * null provider is stored and fails later in get().
     */
    public BeaconsRepository_Factory(
            Provider<PrilatiaApplication> appProvider,
            Provider<Retrofit> retrofitProvider,
            Provider<Gson> gsonProvider,
            Provider<VenueManager> venueManagerProvider) {
        assert appProvider != null;
        this.appProvider = appProvider;
        assert retrofitProvider != null;
        this.retrofitProvider = retrofitProvider;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
        assert venueManagerProvider != null;
        this.venueManagerProvider = venueManagerProvider;
    }

    @Override
    public BeaconsRepository get() {
        // Provider values are fetched at each call, in the order the constructor expects: app,
        // Retrofit, Gson, VenueManager.
        return new BeaconsRepository(
                appProvider.get(), retrofitProvider.get(), gsonProvider.get(), venueManagerProvider.get());
    }

    /**
     * Same as calling the constructor; it returns the factory typed as Factory<BeaconsRepository>.
     */
    public static Factory<BeaconsRepository> create(
            Provider<PrilatiaApplication> appProvider,
            Provider<Retrofit> retrofitProvider,
            Provider<Gson> gsonProvider,
            Provider<VenueManager> venueManagerProvider) {
        return new BeaconsRepository_Factory(
                appProvider, retrofitProvider, gsonProvider, venueManagerProvider);
    }
}
