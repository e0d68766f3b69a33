/*
 * Supplies UserRepository instances from DataModule.provideUserRepository, fed by five providers:
 * application, Retrofit, PersistenceUtil, auth manager and venue manager. The constructor and
 * create() hold references only, so making the factory builds no dependency. get() resolves each
 * provider once per call and returns the module's result without keeping it.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManager;
import retrofit2.Retrofit;

public final class DataModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<PersistenceUtil> persistenceProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VenueManager> venueManagerProvider;

  public DataModule_ProvideUserRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<PersistenceUtil> persistenceProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    // Only with assertions enabled do these reject a null; otherwise the null is stored and
    // becomes a NullPointerException when get() runs.
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert persistenceProvider != null;
    this.persistenceProvider = persistenceProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert venueManagerProvider != null;
    this.venueManagerProvider = venueManagerProvider;
  }

  @Override
  public UserRepository get() {
    // PersistenceUtil is passed third, after Retrofit, matching the module method's parameter
    // order. A null result throws NullPointerException with the message below instead of being
    // returned.
    return Preconditions.checkNotNull(
        module.provideUserRepository(
            appProvider.get(),
            retrofitProvider.get(),
            persistenceProvider.get(),
            authManagerProvider.get(),
            venueManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry that builds the factory from the same five providers and module as the
   * constructor.
   */
  public static Factory<UserRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<PersistenceUtil> persistenceProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new DataModule_ProvideUserRepositoryFactory(
        module,
        appProvider,
        retrofitProvider,
        persistenceProvider,
        authManagerProvider,
        venueManagerProvider);
  }
}
