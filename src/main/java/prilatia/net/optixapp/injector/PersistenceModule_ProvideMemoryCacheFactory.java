/*
 * Supplies MemoryCache through PersistenceModule.provideMemoryCache, which takes no inputs, so
 * this factory holds only the module and no providers.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import prilatia.net.optixapp.persistence.MemoryCache;

public final class PersistenceModule_ProvideMemoryCacheFactory implements Factory<MemoryCache> {
  private final PersistenceModule module;

  public PersistenceModule_ProvideMemoryCacheFactory(PersistenceModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MemoryCache get() {
    // Each get() calls the module again and so yields a fresh MemoryCache. A null result throws
    // NullPointerException with the message.
    return Preconditions.checkNotNull(
        module.provideMemoryCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MemoryCache> create(PersistenceModule module) {
    return new PersistenceModule_ProvideMemoryCacheFactory(module);
  }
}
