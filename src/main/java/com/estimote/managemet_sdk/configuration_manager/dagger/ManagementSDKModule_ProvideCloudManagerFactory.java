/*
 * Adapts ManagementSDKModule.provideCloudManager() to a Dagger Factory. Each get() calls the
 * module method again. Caching comes only from the DoubleCheck wrapper the component adds.
 */
package com.estimote.managemet_sdk.configuration_manager.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ManagementSDKModule_ProvideCloudManagerFactory
    implements Factory<ManagementCloud> {
  private final ManagementSDKModule module;

  public ManagementSDKModule_ProvideCloudManagerFactory(ManagementSDKModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * A null result from the module becomes a NullPointerException carrying this message, instead of
   * a null ManagementCloud being injected.
   */
  @Override
  public ManagementCloud get() {
    return Preconditions.checkNotNull(
        module.provideCloudManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses.
   */
  public static Factory<ManagementCloud> create(ManagementSDKModule module) {
    return new ManagementSDKModule_ProvideCloudManagerFactory(module);
  }
}
