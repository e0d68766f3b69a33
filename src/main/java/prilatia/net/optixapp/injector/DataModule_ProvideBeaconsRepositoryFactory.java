/*
 * Supplies BeaconsRepository instances for a DataModule. It holds the module and four dependency
 * providers. On each get() it fetches the application, Retrofit, Gson and VenueManager and passes
 * them to provideBeaconsRepository. It caches nothing, so any reuse of the result has to come from
 * whoever holds this factory.
 */
package prilatia.net.optixapp.injector;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.venue.VenueManager;

public final class DataModule_ProvideBeaconsRepositoryFactory implements Factory<BeaconsRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<VenueManager> venueManagerProvider;

  public DataModule_ProvideBeaconsRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Gson> gsonProvider,
      Provider<VenueManager> venueManagerProvider) {
    // The asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails at get().
    assert module != null;
    this.module = module;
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
    // The four providers are called in argument order before the module method runs, and a null
    // result becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideBeaconsRepository(
            appProvider.get(), retrofitProvider.get(), gsonProvider.get(), venueManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BeaconsRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Gson> gsonProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new DataModule_ProvideBeaconsRepositoryFactory(
        module, appProvider, retrofitProvider, gsonProvider, venueManagerProvider);
  }
}
