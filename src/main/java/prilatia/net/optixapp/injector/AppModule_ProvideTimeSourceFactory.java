/*
 * Supplies a TimeSource by calling AppModule.provideTimeSource on every get(), with no caching,
 * and throws NullPointerException if that method returns null.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import prilatia.net.optixapp.utilities.TimeSource;

public final class AppModule_ProvideTimeSourceFactory implements Factory<TimeSource> {
  private final AppModule module;

  public AppModule_ProvideTimeSourceFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public TimeSource get() {
    return Preconditions.checkNotNull(module.provideTimeSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The static factory builds the same object as the constructor.
   */
  public static Factory<TimeSource> create(AppModule module) {
    return new AppModule_ProvideTimeSourceFactory(module);
  }
}
