/*
 * Injects four collaborators into the fields of an already constructed ConfigurationManager. Each
 * collaborator comes from its own Provider. The component builds one injector from its cached
 * providers and calls it through inject(), so creating the object and filling its fields are
 * separate steps.
 */
package com.estimote.managemet_sdk.configuration_manager;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager;
import com.estimote.internal_plugins_api.scanning.ScanningStack;
import com.estimote.managemet_sdk.configuration_manager.internals.EstimoteConnectivityAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds one provider per injected field, and the field names line up with the ConfigurationManager
 * fields assigned in injectMembers.
 */
public final class ConfigurationManager_MembersInjector
    implements MembersInjector<ConfigurationManager> {
  private final Provider<LegacySettingsManager> legacySettingsManagerProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  private final Provider<ScanningStack> scanningStackProvider;

  /**
   * Supplies the EstimoteConnectivityAdapter that ends up in ConfigurationManager.packetAdapter.
   */
  private final Provider<EstimoteConnectivityAdapter> packetAdapterProvider;

  /**
   * These null checks only run when the JVM has assertions enabled; otherwise a null provider
   * fails later, at its first get().
   */
  public ConfigurationManager_MembersInjector(
      Provider<LegacySettingsManager> legacySettingsManagerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<ScanningStack> scanningStackProvider,
      Provider<EstimoteConnectivityAdapter> packetAdapterProvider) {
    assert legacySettingsManagerProvider != null;
    this.legacySettingsManagerProvider = legacySettingsManagerProvider;
    assert managementCloudProvider != null;
    this.managementCloudProvider = managementCloudProvider;
    assert scanningStackProvider != null;
    this.scanningStackProvider = scanningStackProvider;
    assert packetAdapterProvider != null;
    this.packetAdapterProvider = packetAdapterProvider;
  }

  public static MembersInjector<ConfigurationManager> create(
      Provider<LegacySettingsManager> legacySettingsManagerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<ScanningStack> scanningStackProvider,
      Provider<EstimoteConnectivityAdapter> packetAdapterProvider) {
    return new ConfigurationManager_MembersInjector(
        legacySettingsManagerProvider,
        managementCloudProvider,
        scanningStackProvider,
        packetAdapterProvider);
  }

  @Override
  public void injectMembers(ConfigurationManager instance) {
    // Rejects null early with a clear message, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks every provider once, in this order. Injecting twice reuses the same instances
    // only when the providers cache their values.
    instance.legacySettingsManager = legacySettingsManagerProvider.get();
    instance.managementCloud = managementCloudProvider.get();
    instance.scanningStack = scanningStackProvider.get();
    instance.packetAdapter = packetAdapterProvider.get();
  }
}
