/*
 * Supplies the Dagger bindings for the component: the cloud, settings manager and scanning stack
 * given to the constructor are returned unchanged, while the connectivity adapter is created here.
 * With @Singleton on each provider, all injections from one component share the same instances.
 */
package com.estimote.managemet_sdk.configuration_manager.dagger

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.internal_plugins_api.scanning.ScanningStack
import com.estimote.managemet_sdk.configuration_manager.internals.EstimoteConnectivityAdapter

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
internal class ManagementSDKModule (
    private val managementCloud: ManagementCloud,
    private val legacySettingsManager: LegacySettingsManager,
    private val scanningStack: ScanningStack
    ) {
    @Provides @Singleton
    fun provideCloudManager(): ManagementCloud {
        return managementCloud
    }

    @Provides @Singleton
    fun provideLegacySettingsManager(): LegacySettingsManager {
        return legacySettingsManager
    }
    @Provides @Singleton
    fun provideLegacyScanningStack(): ScanningStack {
        return scanningStack
    }

    /**
     * Constructed on first request only and reused afterwards; a new ManagementSDK.initialize call
     * builds a new component and so a new adapter.
     */
    @Provides @Singleton
    fun provideEstimoteConnectivityAdapter(): EstimoteConnectivityAdapter {
        return EstimoteConnectivityAdapter()
    }
}
