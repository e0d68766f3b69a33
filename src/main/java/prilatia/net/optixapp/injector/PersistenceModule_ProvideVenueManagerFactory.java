/*
 * Builds VenueManager by taking SharedPreferences from the injected provider and passing them to
 * PersistenceModule.provideVenueManager, which wraps them in VenueManagerImpl. The provider handed
 * to create() decides which preferences file is used, so it must supply the file qualified as
 * "default" that the module method declares.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.venue.VenueManager;

public final class PersistenceModule_ProvideVenueManagerFactory
    implements Factory<VenueManager> {
  private final PersistenceModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public PersistenceModule_ProvideVenueManagerFactory(
      PersistenceModule module, Provider<SharedPreferences> prefsProvider) {
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public VenueManager get() {
    // A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideVenueManager(prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VenueManager> create(
      PersistenceModule module, Provider<SharedPreferences> prefsProvider) {
    return new PersistenceModule_ProvideVenueManagerFactory(module, prefsProvider);
  }
}
