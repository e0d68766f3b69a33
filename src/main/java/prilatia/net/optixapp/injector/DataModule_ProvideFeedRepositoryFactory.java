/*
 * Supplies FeedRepository instances from DataModule.provideFeedRepository, which, unlike the
 * booking and user factories, takes no application. It takes five values: Retrofit, venue manager,
 * auth manager, memory cache and time source. Construction stores the module and the providers
 * untouched. get() pulls one value from each provider per call and returns whatever the module
 * builds, holding nothing between calls.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueManager;
import retrofit2.Retrofit;

public final class DataModule_ProvideFeedRepositoryFactory implements Factory<FeedRepository> {
  private final DataModule module;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<VenueManager> venueManagerProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<TimeSource> timeSourceProvider;

  public DataModule_ProvideFeedRepositoryFactory(
      DataModule module,
      Provider<Retrofit> retrofitProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<TimeSource> timeSourceProvider) {
    // With assertions disabled these lines only assign, and a null provider goes unnoticed until
    // get() dereferences it.
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert venueManagerProvider != null;
    this.venueManagerProvider = venueManagerProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert memoryCacheProvider != null;
    this.memoryCacheProvider = memoryCacheProvider;
    assert timeSourceProvider != null;
    this.timeSourceProvider = timeSourceProvider;
  }

  @Override
  public FeedRepository get() {
    // The provider calls follow provideFeedRepository's parameter order exactly, Retrofit first
    // and time source last; each provider is asked once per get().
    return Preconditions.checkNotNull(
        module.provideFeedRepository(
            retrofitProvider.get(),
            venueManagerProvider.get(),
            authManagerProvider.get(),
            memoryCacheProvider.get(),
            timeSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FeedRepository> create(
      DataModule module,
      Provider<Retrofit> retrofitProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new DataModule_ProvideFeedRepositoryFactory(
        module,
        retrofitProvider,
        venueManagerProvider,
        authManagerProvider,
        memoryCacheProvider,
        timeSourceProvider);
  }
}
