/*
 * Supplies TeamRepository instances from DataModule.provideTeamRepository, which needs six inputs:
 * application, Retrofit, auth manager, venue manager, memory cache and time source. Building the
 * factory only stores the module and the providers. Each get() asks all six providers once, in
 * that order, and forwards the results. No instance is cached here, so repeated get() calls repeat
 * the module call.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueManager;
import retrofit2.Retrofit;

public final class DataModule_ProvideTeamRepositoryFactory implements Factory<TeamRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VenueManager> venueManagerProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<TimeSource> timeSourceProvider;

  public DataModule_ProvideTeamRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<TimeSource> timeSourceProvider) {
    // These checks work only with Java assertions turned on; without them a null provider is kept
    // and first fails inside get().
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert venueManagerProvider != null;
    this.venueManagerProvider = venueManagerProvider;
    assert memoryCacheProvider != null;
    this.memoryCacheProvider = memoryCacheProvider;
    assert timeSourceProvider != null;
    this.timeSourceProvider = timeSourceProvider;
  }

  @Override
  public TeamRepository get() {
    // Provider calls run left to right, so if the auth manager provider throws, the venue manager,
    // memory cache and time source providers are never asked.
    return Preconditions.checkNotNull(
        module.provideTeamRepository(
            appProvider.get(),
            retrofitProvider.get(),
            authManagerProvider.get(),
            venueManagerProvider.get(),
            memoryCacheProvider.get(),
            timeSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same parameters and order as the constructor; the position of each provider must match, or
   * get() would hand the module values in the wrong slots.
   */
  public static Factory<TeamRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new DataModule_ProvideTeamRepositoryFactory(
        module,
        appProvider,
        retrofitProvider,
        authManagerProvider,
        venueManagerProvider,
        memoryCacheProvider,
        timeSourceProvider);
  }
}
