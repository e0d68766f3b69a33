/*
 * Supplies SharedPreferences from PersistenceModule.provideDefaultPrefs, passing it the
 * application read from appProvider on each get. PersistenceModule_ProvideSharedPreferencesFactory
 * also produces SharedPreferences from the same application; the two differ only in which module
 * method they call. A null result throws a NullPointerException.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;

public final class PersistenceModule_ProvideDefaultPrefsFactory
    implements Factory<SharedPreferences> {
  private final PersistenceModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvideDefaultPrefsFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(
        module.provideDefaultPrefs(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvideDefaultPrefsFactory(module, appProvider);
  }
}
