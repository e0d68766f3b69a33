package com.estimote.managemet_sdk.configuration_manager

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.internal_plugins_api.scanning.ScanningStack
import com.estimote.managemet_sdk.configuration_manager.dagger.DaggerManagementSDKComponent
import com.estimote.managemet_sdk.configuration_manager.dagger.ManagementSDKComponent
import com.estimote.managemet_sdk.configuration_manager.dagger.ManagementSDKModule

import kotlin.jvm.JvmStatic

/**
 * Provides entry points for accessing internal SDK components.
 * It must be initialized first via the [initialize] method before [ConfigurationManager] can be used.
 *
 * The underlying dagger component in [managementSdkComponent] acts as a dependency aggregator.
 *
 * There is only one instance of each Singleton scoped dependency stored inside the aggregator component.
 */
object ManagementSDK {

    /**
     * Null until initialize; a ConfigurationManager built before then gets no dependencies.
     */
    @JvmStatic
    internal var managementSdkComponent: ManagementSDKComponent? = null

    @JvmStatic
    fun initialize(
        managementCloud: ManagementCloud, legacySettingsManager: LegacySettingsManager,
        scanningStack: ScanningStack
    ) {
        // Calling again replaces the component. Existing ConfigurationManagers keep their old
        // dependencies because injection only happens in their constructor.
        managementSdkComponent =
            ManagementSDKModule(
                managementCloud,
                legacySettingsManager,
                scanningStack
            ).let {
                DaggerManagementSDKComponent.builder().managementSDKModule(
                    it
                )
            }
                .build()
    }
}
