/*
 * Adapts ManagementSDKModule.provideLegacyScanningStack() to a Dagger Factory that yields the
 * ScanningStack for ConfigurationManager.
 */
package com.estimote.managemet_sdk.configuration_manager.dagger;

import com.estimote.internal_plugins_api.scanning.ScanningStack;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ManagementSDKModule_ProvideLegacyScanningStackFactory
    implements Factory<ScanningStack> {
  private final ManagementSDKModule module;

  public ManagementSDKModule_ProvideLegacyScanningStackFactory(ManagementSDKModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Delegates to the module on each call, and the component's DoubleCheck wrapper turns that into
   * a single instance. A null from the module throws NullPointerException.
   */
  @Override
  public ScanningStack get() {
    return Preconditions.checkNotNull(
        module.provideLegacyScanningStack(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses.
   */
  public static Factory<ScanningStack> create(ManagementSDKModule module) {
    return new ManagementSDKModule_ProvideLegacyScanningStackFactory(module);
  }
}
