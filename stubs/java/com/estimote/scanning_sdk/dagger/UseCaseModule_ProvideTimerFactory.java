// Stands in for Dagger's generated factory of UseCaseModule.provideTimer().
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.Timer;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UseCaseModule_ProvideTimerFactory implements Factory<Timer> {
  private final UseCaseModule module;

  public UseCaseModule_ProvideTimerFactory(UseCaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Timer get() {
    return Preconditions.checkNotNull(
        module.provideTimer(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Timer> create(UseCaseModule module) {
    return new UseCaseModule_ProvideTimerFactory(module);
  }
}
