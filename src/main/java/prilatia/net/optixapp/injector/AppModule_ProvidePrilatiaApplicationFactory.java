package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import prilatia.net.optixapp.PrilatiaApplication;

public final class AppModule_ProvidePrilatiaApplicationFactory implements Factory<PrilatiaApplication> {
  private final AppModule module;

  public AppModule_ProvidePrilatiaApplicationFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PrilatiaApplication get() {
    // Nothing is cached here: each get() calls providePrilatiaApplication again, and a null
    // result throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.providePrilatiaApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PrilatiaApplication> create(AppModule module) {
    return new AppModule_ProvidePrilatiaApplicationFactory(module);
  }
}
