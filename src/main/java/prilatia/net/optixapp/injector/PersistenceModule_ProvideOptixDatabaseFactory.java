/*
 * Creates OptixDb by resolving the application from its provider and passing it to
 * PersistenceModule.provideOptixDatabase. Because the factory holds the provider rather than the
 * application, the application is looked up on each get(), not when the factory is built.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.OptixDb;

public final class PersistenceModule_ProvideOptixDatabaseFactory implements Factory<OptixDb> {
  private final PersistenceModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvideOptixDatabaseFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    // The asserts check the arguments only when assertions are enabled at runtime.
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public OptixDb get() {
    return Preconditions.checkNotNull(
        module.provideOptixDatabase(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OptixDb> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvideOptixDatabaseFactory(module, appProvider);
  }
}
