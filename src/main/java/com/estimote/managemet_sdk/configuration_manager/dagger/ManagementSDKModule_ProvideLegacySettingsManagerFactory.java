/*
 * Adapts ManagementSDKModule.provideLegacySettingsManager() to a Dagger Factory that yields the
 * LegacySettingsManager injected into ConfigurationManager.
 */
package com.estimote.managemet_sdk.configuration_manager.dagger;

import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ManagementSDKModule_ProvideLegacySettingsManagerFactory
    implements Factory<LegacySettingsManager> {
  private final ManagementSDKModule module;

  public ManagementSDKModule_ProvideLegacySettingsManagerFactory(ManagementSDKModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Invokes the module method each time. The component wraps this factory in DoubleCheck so it
   * runs once. A null result throws NullPointerException with the message below.
   */
  @Override
  public LegacySettingsManager get() {
    return Preconditions.checkNotNull(
        module.provideLegacySettingsManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses.
   */
  public static Factory<LegacySettingsManager> create(ManagementSDKModule module) {
    return new ManagementSDKModule_ProvideLegacySettingsManagerFactory(module);
  }
}
