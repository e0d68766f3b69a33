/*
 * Supplies Gson by calling NetworkModule.providesGson on each get, and fails with a
 * NullPointerException instead of returning null. It needs no providers because that module method
 * takes no arguments.
 */
package prilatia.net.optixapp.injector;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvidesGsonFactory implements Factory<Gson> {
  private final NetworkModule module;

  public NetworkModule_ProvidesGsonFactory(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.providesGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(NetworkModule module) {
    return new NetworkModule_ProvidesGsonFactory(module);
  }
}
