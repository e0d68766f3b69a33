/*
 * Wires the management SDK's object graph. A Builder takes the required ManagementSDKModule, and
 * build() hands it to the component, which wraps each module factory in a caching provider. Those
 * providers feed one ConfigurationManager members injector, and inject() delegates to it. Each
 * component instance holds its own set of cached collaborators.
 */
package com.estimote.managemet_sdk.configuration_manager.dagger;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager;
import com.estimote.internal_plugins_api.scanning.ScanningStack;
import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager;
import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager_MembersInjector;
import com.estimote.managemet_sdk.configuration_manager.internals.EstimoteConnectivityAdapter;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerManagementSDKComponent implements ManagementSDKComponent {
  private Provider<LegacySettingsManager> provideLegacySettingsManagerProvider;

  private Provider<ManagementCloud> provideCloudManagerProvider;

  private Provider<ScanningStack> provideLegacyScanningStackProvider;

  private Provider<EstimoteConnectivityAdapter> provideEstimoteConnectivityAdapterProvider;

  private MembersInjector<ConfigurationManager> configurationManagerMembersInjector;

  /**
   * The constructor is private, so the only way to get a component is builder().build(), which has
   * already checked that the module is set.
   */
  private DaggerManagementSDKComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * All four providers must exist before the members injector is created, because the injector
   * keeps them. Reordering these steps would hand it null providers.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider makes the wrapped factory run at most once. Every later get(), across
    // threads, then returns the same LegacySettingsManager for this component.
    this.provideLegacySettingsManagerProvider =
        DoubleCheck.provider(
            ManagementSDKModule_ProvideLegacySettingsManagerFactory.create(
                builder.managementSDKModule));

    this.provideCloudManagerProvider =
        DoubleCheck.provider(
            ManagementSDKModule_ProvideCloudManagerFactory.create(builder.managementSDKModule));

    this.provideLegacyScanningStackProvider =
        DoubleCheck.provider(
            ManagementSDKModule_ProvideLegacyScanningStackFactory.create(
                builder.managementSDKModule));

    this.provideEstimoteConnectivityAdapterProvider =
        DoubleCheck.provider(
            ManagementSDKModule_ProvideEstimoteConnectivityAdapterFactory.create(
                builder.managementSDKModule));

    // The injector shares the cached providers, so every ConfigurationManager injected through
    // this component gets the same four instances.
    this.configurationManagerMembersInjector =
        ConfigurationManager_MembersInjector.create(
            provideLegacySettingsManagerProvider,
            provideCloudManagerProvider,
            provideLegacyScanningStackProvider,
            provideEstimoteConnectivityAdapterProvider);
  }

  @Override
  public void inject(ConfigurationManager configurationManager) {
    configurationManagerMembersInjector.injectMembers(configurationManager);
  }

  /**
   * Collects the single required module.
   */
  public static final class Builder {
    private ManagementSDKModule managementSDKModule;

    private Builder() {}

    /**
     * Fails fast with IllegalStateException when managementSDKModule(...) was never called, naming
     * the missing module class.
     */
    public ManagementSDKComponent build() {
      if (managementSDKModule == null) {
        throw new IllegalStateException(
            ManagementSDKModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerManagementSDKComponent(this);
    }

    /**
     * A null module is rejected here with a NullPointerException, so build() only sees an unset
     * module, never a null one passed in.
     */
    public Builder managementSDKModule(ManagementSDKModule managementSDKModule) {
      this.managementSDKModule = Preconditions.checkNotNull(managementSDKModule);
      return this;
    }
  }
}
