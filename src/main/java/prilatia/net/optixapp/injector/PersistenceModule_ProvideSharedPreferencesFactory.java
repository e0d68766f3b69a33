/*
 * Supplies SharedPreferences from PersistenceModule.provideSharedPreferences, handing it the
 * application read from appProvider on each get. The module method runs every time, so any reuse
 * of one preferences object rests with the module. A null result throws a NullPointerException
 * instead of being returned.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;

public final class PersistenceModule_ProvideSharedPreferencesFactory
    implements Factory<SharedPreferences> {
  private final PersistenceModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public PersistenceModule_ProvideSharedPreferencesFactory(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(
        module.provideSharedPreferences(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(
      PersistenceModule module, Provider<PrilatiaApplication> appProvider) {
    return new PersistenceModule_ProvideSharedPreferencesFactory(module, appProvider);
  }
}
