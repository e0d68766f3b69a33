/*
 * Builds a VenueRepository on demand by passing six dependencies to
 * DataModule.provideVenueRepository: the application, Retrofit, VenueManager, AuthManager, the
 * memory cache and the disk cache, each taken from its own provider. The constructor, or the
 * static create, stores the module and the providers. After that, get pulls each dependency from
 * its provider again and refuses a null result. Nothing is kept here, so every get call runs the
 * module method again.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;
import retrofit2.Retrofit;

public final class DataModule_ProvideVenueRepositoryFactory implements Factory<VenueRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<VenueManager> venueManagerProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<DiskCache> diskCacheProvider;

  public DataModule_ProvideVenueRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<DiskCache> diskCacheProvider) {
    // The asserts run only when Java assertions are enabled. With them off, a null argument is
    // stored as given and shows up later as a NullPointerException inside get.
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert venueManagerProvider != null;
    this.venueManagerProvider = venueManagerProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert memoryCacheProvider != null;
    this.memoryCacheProvider = memoryCacheProvider;
    assert diskCacheProvider != null;
    this.diskCacheProvider = diskCacheProvider;
  }

  @Override
  public VenueRepository get() {
    // Java evaluates arguments left to right, so the providers are asked in the listed order, app
    // first and diskCache last. If the module method returns null, checkNotNull throws a
    // NullPointerException that carries the message below.
    return Preconditions.checkNotNull(
        module.provideVenueRepository(
            appProvider.get(),
            retrofitProvider.get(),
            venueManagerProvider.get(),
            authManagerProvider.get(),
            memoryCacheProvider.get(),
            diskCacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Does the same as the constructor, but the result is typed as the Factory interface.
   */
  public static Factory<VenueRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<DiskCache> diskCacheProvider) {
    return new DataModule_ProvideVenueRepositoryFactory(
        module,
        appProvider,
        retrofitProvider,
        venueManagerProvider,
        authManagerProvider,
        memoryCacheProvider,
        diskCacheProvider);
  }
}
