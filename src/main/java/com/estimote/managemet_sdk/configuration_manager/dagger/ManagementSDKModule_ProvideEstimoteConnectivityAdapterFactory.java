/*
 * Adapts ManagementSDKModule.provideEstimoteConnectivityAdapter() to a Dagger Factory. The adapter
 * it yields is injected into ConfigurationManager.packetAdapter.
 */
package com.estimote.managemet_sdk.configuration_manager.dagger;

import com.estimote.managemet_sdk.configuration_manager.internals.EstimoteConnectivityAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ManagementSDKModule_ProvideEstimoteConnectivityAdapterFactory
    implements Factory<EstimoteConnectivityAdapter> {
  private final ManagementSDKModule module;

  public ManagementSDKModule_ProvideEstimoteConnectivityAdapterFactory(
      ManagementSDKModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Calls the module on every invocation; only the DoubleCheck wrapper in the component limits it
   * to once. A null return throws NullPointerException with the message below.
   */
  @Override
  public EstimoteConnectivityAdapter get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteConnectivityAdapter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses.
   */
  public static Factory<EstimoteConnectivityAdapter> create(ManagementSDKModule module) {
    return new ManagementSDKModule_ProvideEstimoteConnectivityAdapterFactory(module);
  }
}
