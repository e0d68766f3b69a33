/*
 * Supplies PlansRepository instances from DataModule.providePlansRepository, fed by three
 * providers: application, Retrofit and auth manager. Nothing is resolved before get(), and no
 * result is kept between calls.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;
import retrofit2.Retrofit;

public final class DataModule_ProvidePlansRepositoryFactory implements Factory<PlansRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<AuthManager> authManagerProvider;

  public DataModule_ProvidePlansRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public PlansRepository get() {
    // Arguments are drawn left to right per call; a null module result throws NullPointerException
    // with this message.
    return Preconditions.checkNotNull(
        module.providePlansRepository(
            appProvider.get(), retrofitProvider.get(), authManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static builder taking the same four arguments as the constructor.
   */
  public static Factory<PlansRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider) {
    return new DataModule_ProvidePlansRepositoryFactory(
        module, appProvider, retrofitProvider, authManagerProvider);
  }
}
