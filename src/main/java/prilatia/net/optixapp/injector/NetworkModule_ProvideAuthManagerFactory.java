/*
 * Builds an AuthManager on request by pulling preferences from the injected provider and passing
 * them to NetworkModule.provideAuthManager. The module method runs again on every get(), so any
 * single shared instance comes from scoping applied outside this class.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.user.AuthManager;

public final class NetworkModule_ProvideAuthManagerFactory implements Factory<AuthManager> {
  private final NetworkModule module;

  private final Provider<SharedPreferences> prefsProvider;

  public NetworkModule_ProvideAuthManagerFactory(
      NetworkModule module, Provider<SharedPreferences> prefsProvider) {
    assert module != null;
    this.module = module;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AuthManager get() {
    // Turns a null from the module method into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideAuthManager(prefsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthManager> create(
      NetworkModule module, Provider<SharedPreferences> prefsProvider) {
    return new NetworkModule_ProvideAuthManagerFactory(module, prefsProvider);
  }
}
