// Stands in for Dagger's generated factory of UseCaseModule.provideRssiExpirationCacheFactory().
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.Timer;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UseCaseModule_ProvideRssiExpirationCacheFactoryFactory implements Factory<RssiSmootherExpirationCacheFactory> {
  private final UseCaseModule module;

  private final Provider<Timer> timerProvider;

  public UseCaseModule_ProvideRssiExpirationCacheFactoryFactory(UseCaseModule module, Provider<Timer> timerProvider) {
    assert module != null;
    this.module = module;
    assert timerProvider != null;
    this.timerProvider = timerProvider;
  }

  @Override
  public RssiSmootherExpirationCacheFactory get() {
    return Preconditions.checkNotNull(
        module.provideRssiExpirationCacheFactory(timerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RssiSmootherExpirationCacheFactory> create(UseCaseModule module, Provider<Timer> timerProvider) {
    return new UseCaseModule_ProvideRssiExpirationCacheFactoryFactory(module, timerProvider);
  }
}
