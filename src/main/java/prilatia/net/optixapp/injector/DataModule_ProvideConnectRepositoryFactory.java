/*
 * Supplies ConnectRepository instances by handing DataModule.provideConnectRepository one value
 * from each of six providers. Those cover the application, the OptixDb database, PersistenceUtil
 * preferences, Retrofit, the memory cache and the time source. The constructor and create() only
 * record the module and the providers; nothing is resolved until get(). Because the factory keeps
 * no result, each get() reaches the module method anew.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;
import retrofit2.Retrofit;

public final class DataModule_ProvideConnectRepositoryFactory
    implements Factory<ConnectRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<OptixDb> dbProvider;

  private final Provider<PersistenceUtil> prefsProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<MemoryCache> memoryCacheProvider;

  private final Provider<TimeSource> timeSourceProvider;

  public DataModule_ProvideConnectRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<OptixDb> dbProvider,
      Provider<PersistenceUtil> prefsProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<TimeSource> timeSourceProvider) {
    // Each check is active only with Java assertions switched on; without them a null provider is
    // accepted here and fails later, when get() calls it.
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert dbProvider != null;
    this.dbProvider = dbProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert memoryCacheProvider != null;
    this.memoryCacheProvider = memoryCacheProvider;
    assert timeSourceProvider != null;
    this.timeSourceProvider = timeSourceProvider;
  }

  @Override
  public ConnectRepository get() {
    // Java evaluates these six provider calls left to right in argument order, so a provider that
    // throws stops the call before later ones are asked.
    return Preconditions.checkNotNull(
        module.provideConnectRepository(
            appProvider.get(),
            dbProvider.get(),
            prefsProvider.get(),
            retrofitProvider.get(),
            memoryCacheProvider.get(),
            timeSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor with identical parameters, building the factory without
   * a direct new.
   */
  public static Factory<ConnectRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<OptixDb> dbProvider,
      Provider<PersistenceUtil> prefsProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<MemoryCache> memoryCacheProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new DataModule_ProvideConnectRepositoryFactory(
        module,
        appProvider,
        dbProvider,
        prefsProvider,
        retrofitProvider,
        memoryCacheProvider,
        timeSourceProvider);
  }
}
