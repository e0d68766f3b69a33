/*
 * Hands out PersistenceUtil by fetching the application from its provider and calling
 * PersistenceModule.providePersistenceUtils on each get(). create() is a static shortcut for the
 * constructor.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public final class PersistenceModule_ProvidePersistenceUtilsFactory
    implements Factory<PersistenceUtil> {
  private final PersistenceModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvidePersistenceUtilsFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public PersistenceUtil get() {
    // The module method runs on every call, so a single shared PersistenceUtil depends on scoping
    // outside this class. A null makes checkNotNull throw NullPointerException with the message.
    return Preconditions.checkNotNull(
        module.providePersistenceUtils(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PersistenceUtil> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvidePersistenceUtilsFactory(module, appProvider);
  }
}
