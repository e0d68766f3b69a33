/*
 * Creates the DiskCache by pulling the application from its provider and calling
 * PersistenceModule.provideDiskCache, which roots the cache in the app's cache directory. The
 * module method runs on every get(), so one shared cache relies on the @Singleton scope applied
 * around this factory.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.persistence.DiskCache;

public final class PersistenceModule_ProvideDiskCacheFactory implements Factory<DiskCache> {
  private final PersistenceModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvideDiskCacheFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public DiskCache get() {
    // A null from the module method becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideDiskCache(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DiskCache> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvideDiskCacheFactory(module, appProvider);
  }
}
