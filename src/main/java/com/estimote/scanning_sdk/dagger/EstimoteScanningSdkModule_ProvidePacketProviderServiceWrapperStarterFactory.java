/*
 * Supplies a PacketProviderWrapperServiceHelper by calling the module's provider method on every
 * get, with no caching of its own; memoization comes only from a wrapping provider.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteScanningSdkModule_ProvidePacketProviderServiceWrapperStarterFactory
    implements Factory<PacketProviderWrapperServiceHelper> {
  private final EstimoteScanningSdkModule module;

  public EstimoteScanningSdkModule_ProvidePacketProviderServiceWrapperStarterFactory(
      EstimoteScanningSdkModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * A null from the module method is turned into a NullPointerException carrying the message below
   * instead of being returned.
   */
  @Override
  public PacketProviderWrapperServiceHelper get() {
    return Preconditions.checkNotNull(
        module.providePacketProviderServiceWrapperStarter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PacketProviderWrapperServiceHelper> create(
      EstimoteScanningSdkModule module) {
    return new EstimoteScanningSdkModule_ProvidePacketProviderServiceWrapperStarterFactory(module);
  }
}
