/*
 * Tells Dagger how to build the mesh gateway object graph from four supplied inputs: context,
 * beacon manager, connection provider and scanner. These inputs, together with cloud settings,
 * credentials and configuration, feed a ManagementCloud, an in-memory LocalDataStore, a timer
 * service and an action trigger. Those in turn feed the use cases that EstimoteMeshGateway is
 * assembled from. Dagger matches each provider's parameters to other providers' return types, so
 * the parameter lists are the graph's edges. Every provider carries @MeshGatewayScope, so each
 * component makes each object once and hands that instance to every consumer.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import android.content.Context
import android.os.Build
import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.common.EstimoteCloudCredentials
import com.estimote.cloud_plugin.management.ManagementCloudFactory
import com.estimote.coresdk.common.config.EstimoteSDK
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.TimerBasedMeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.InMemoryLocalDataStorage
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.RxTimerService
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase
import dagger.Module
import dagger.Provides

/**
 * Keeps the constructor inputs only to hand them back through the Input providers and
 * provideBluetoothScanner. Other providers get their dependencies as parameters that Dagger
 * resolves, even where a parameter shares a field's name, as applicationContext does in
 * provideManagementCloud.
 */
@Module
internal class MeshGatewayModule(
        private val applicationContext: Context,
        private val beaconManager: BeaconManager,
        private val connectionProvider: DeviceConnectionProvider,
        private val bluetoothScanner: BluetoothScanner
) {

    // region Input
    @MeshGatewayScope
    @Provides
    fun provideApplicationContext(): Context = applicationContext

    @MeshGatewayScope
    @Provides
    fun provideBeaconManager(): BeaconManager = beaconManager

    @MeshGatewayScope
    @Provides
    fun provideDeviceConnectionProvider(): DeviceConnectionProvider = connectionProvider

    // endregion

    // region Cloud

    @MeshGatewayScope
    @Provides
    fun provideCloudManagerConfiguration(): CloudManagerConfiguration =
            CloudManagerConfiguration

    /**
     * Built from two fixed strings and the device's Android release string; it is created once per
     * component and consumed by provideManagementCloud.
     */
    @MeshGatewayScope
    @Provides
    fun provideCloudSdkInfo(): CloudSdkInfo = CloudSdkInfo(
            "0.4.0",
            "EstimoteManagementSDK",
            Build.VERSION.RELEASE
    )

    /**
     * Reads the app id and token from EstimoteSDK when first requested. Because the result is
     * scoped, values changed in EstimoteSDK after that point are not seen until a later
     * Dagger.create builds a new component.
     */
    @MeshGatewayScope
    @Provides
    fun provideCloudCredentials(): CloudCredentials = EstimoteCloudCredentials(
            EstimoteSDK.getAppId(),
            EstimoteSDK.getAppToken()
    )

    /**
     * Combines the context, cloud configuration, SDK info and credentials into one
     * ManagementCloud. This single instance is shared by the command, synchronise,
     * confirm-settings and report use cases.
     */
    @MeshGatewayScope
    @Provides
    fun provideManagementCloud(
            applicationContext: Context,
            cloudConfiguration: CloudManagerConfiguration,
            cloudSdkInfo: CloudSdkInfo,
            cloudCredentials: CloudCredentials
    ): ManagementCloud = ManagementCloudFactory(
            applicationContext,
            cloudConfiguration,
            cloudSdkInfo,
            cloudCredentials
    ).create()

    // endregion

    @MeshGatewayScope
    @Provides
    fun provideLocalDataStore(): LocalDataStore = InMemoryLocalDataStorage()

    // region Configuration
    @MeshGatewayScope
    @Provides
    fun provideMeshGatewayConfiguration(): MeshGatewayConfiguration =
            MeshGatewayConfiguration
    // endregion

    @MeshGatewayScope
    @Provides
    fun provideTimeService(configuration: MeshGatewayConfiguration): TimerService =
            RxTimerService(configuration)

    // region ActionTrigger

    @MeshGatewayScope
    @Provides
    fun provideActionTrigger(timerService: TimerService): MeshActionsTrigger =
            TimerBasedMeshActionsTrigger(
                    timerService
            )

    // endregion

    // region Use Cases

    @MeshGatewayScope
    @Provides
    fun provideExecuteMeshCommandUseCase(
            beaconManager: BeaconManager,
            connectionProvider: DeviceConnectionProvider,
            configuration: MeshGatewayConfiguration,
            dataStore: LocalDataStore,
            managementCloud: ManagementCloud
    ): ExecuteMeshCommandUseCase = ExecuteMeshCommandUseCase(
            beaconManager,
            connectionProvider,
            configuration,
            dataStore,
            managementCloud
    )

    /**
     * Driven by the MeshActionsTrigger, which wraps the timer service built from
     * MeshGatewayConfiguration. It shares the one LocalDataStore with the scanning, confirming,
     * command and report use cases.
     */
    @MeshGatewayScope
    @Provides
    fun provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
            actionsTrigger: MeshActionsTrigger,
            managementCloud: ManagementCloud,
            dataStore: LocalDataStore
    ): SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase =
            SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
                    actionsTrigger,
                    managementCloud,
                    dataStore
            )

    /**
     * Returns the constructor's scanner, so every scanning use case below works through this same
     * object.
     */
    @MeshGatewayScope
    @Provides
    fun provideBluetoothScanner(): BluetoothScanner = bluetoothScanner

    /**
     * Pairs the shared scanner with the shared store; only
     * provideConfirmMeshSettingsToCloudUseCase consumes it, not EstimoteMeshGateway directly.
     */
    @MeshGatewayScope
    @Provides
    fun provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(
            bluetoothScanner: BluetoothScanner,
            localDataStore: LocalDataStore
    ): ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase =
            ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase(
                    bluetoothScanner,
                    localDataStore
            )

    /**
     * Takes the same scanner and store plus the ManagementCloud, and reaches the gateway only
     * through ConfirmMeshSettingsToCloudUseCase.
     */
    @MeshGatewayScope
    @Provides
    fun provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
            bluetoothScanner: BluetoothScanner,
            localDataStore: LocalDataStore,
            managementCloud: ManagementCloud
    ): ConfirmSettingsVersionBasedOnScannedConnectivityPackets =
            ConfirmSettingsVersionBasedOnScannedConnectivityPackets(
                    bluetoothScanner,
                    localDataStore,
                    managementCloud
            )

    /**
     * Composes the two preceding use cases, which Dagger builds first because they are parameters
     * here. The parameter processIncomingMeshPacketsUseCase receives the
     * ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase instance.
     */
    @MeshGatewayScope
    @Provides
    fun provideConfirmMeshSettingsToCloudUseCase(
            processIncomingMeshPacketsUseCase: ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
            confirmSettingsVersionToCloudUseCase: ConfirmSettingsVersionBasedOnScannedConnectivityPackets
    ): ConfirmMeshSettingsToCloudUseCase =
            ConfirmMeshSettingsToCloudUseCase(
                    processIncomingMeshPacketsUseCase,
                    confirmSettingsVersionToCloudUseCase
            )

    /**
     * Uses the same scanner, cloud and store instances as the other use cases.
     */
    @MeshGatewayScope
    @Provides
    fun provideReadMeshReportUseCase(
            bluetoothScanner: BluetoothScanner,
            managementCloud: ManagementCloud,
            dataStore: LocalDataStore
    ): ReadMeshReportUseCase = ReadMeshReportUseCase(
            bluetoothScanner,
            managementCloud,
            dataStore
    )

    /**
     * Top of the graph: requesting it makes Dagger build all four use cases and everything beneath
     * them. The binding is for the concrete EstimoteMeshGateway type, so only injection points
     * asking for that type receive it.
     */
    @MeshGatewayScope
    @Provides
    fun provideMeshGateway(
            syncFromCloudToMeshUseCase: SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase,
            confirmSettingsUseCase: ConfirmMeshSettingsToCloudUseCase,
            readMeshReportUseCase: ReadMeshReportUseCase,
            executeMeshCommandUseCase: ExecuteMeshCommandUseCase
    ): EstimoteMeshGateway = EstimoteMeshGateway(
            syncFromCloudToMeshUseCase,
            confirmSettingsUseCase,
            readMeshReportUseCase,
            executeMeshCommandUseCase
    )

    // endregion


}
