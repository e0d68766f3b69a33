/*
 * Supplies BookingsRepository instances by calling DataModule.provideBookingRepository with values
 * drawn from five providers. Construction only stores the module and the providers, so building
 * the factory resolves no dependency. Each get() asks every provider once, in the order the module
 * method expects, and passes the results on. create() builds the factory from the same arguments.
 * No result is kept, so every get() calls the module method again.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.venue.VenueManager;
import retrofit2.Retrofit;

public final class DataModule_ProvideBookingRepositoryFactory
    implements Factory<BookingsRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VenueManager> venueManagerProvider;

  public DataModule_ProvideBookingRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null argument is stored
    // and surfaces as a NullPointerException at the first get().
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert memoryCacheProvider != null;
    this.memoryCacheProvider = memoryCacheProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert venueManagerProvider != null;
    this.venueManagerProvider = venueManagerProvider;
  }

  @Override
  public BookingsRepository get() {
    // checkNotNull turns a null from the module into a NullPointerException carrying this message,
    // so callers of get() never receive null.
    return Preconditions.checkNotNull(
        module.provideBookingRepository(
            appProvider.get(),
            retrofitProvider.get(),
            memoryCacheProvider.get(),
            authManagerProvider.get(),
            venueManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BookingsRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new DataModule_ProvideBookingRepositoryFactory(
        module,
        appProvider,
        retrofitProvider,
        memoryCacheProvider,
        authManagerProvider,
        venueManagerProvider);
  }
}
