/*
 * Turns a Bluetooth scan for configurable devices into lists of syncable devices and passes them
 * to a callback. Construction injects the cloud, settings manager, scanning stack and adapter from
 * the component built by ManagementSDK.initialize, so initialize must run first. Each emitted
 * device is converted by the adapter, wrapped in a VisitableBeacon and paired with command and
 * mesh sync use cases that share the injected cloud and settings manager.
 */
package com.estimote.managemet_sdk.configuration_manager

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.ScanningStack
import com.estimote.managemet_sdk.configuration_manager.internals.EstimoteConnectivityAdapter
import com.estimote.managemet_sdk.configuration_manager.internals.ToVisitableForwardingSyncableDevice
import com.estimote.managemet_sdk.configuration_manager.internals.VisitableBeacon
import com.estimote.managemet_sdk.configuration_manager.use_case.SyncBeaconMeshMessageUseCase
import com.estimote.managemet_sdk.configuration_manager.use_case.SyncCommandsToTheDeviceUseCase

import javax.inject.Inject

class ConfigurationManager {


    /**
     * If ManagementSDK.initialize was never called, the component is null and injection is
     * skipped, so the lateinit fields stay unset and the first scan throws
     * UninitializedPropertyAccessException.
     */
    init {
        ManagementSDK.managementSdkComponent?.inject(this)
    }

    /**
     * Every emitted list is rewrapped, so each device gets new use case instances on every
     * emission. The returned handler's stop ends the scan; no callback runs after it.
     */
    fun scanForSyncableDevices(callback: SyncableDevicesScanCallback): BluetoothScanner.ScanHandler {

        /*
        * Every scanned device is wrapped in a VisitableBeacon and paired with the
        * command sync and mesh message sync use cases.
        * */
        return scanningStack
            .discoveryConfigurableDevices()
            .map { configurableDevices ->
                configurableDevices .map { scannedDevice ->
                    ToVisitableForwardingSyncableDevice(
                        VisitableBeacon(packetAdapter.toConfigurableDevice(scannedDevice)),
                        SyncCommandsToTheDeviceUseCase(managementCloud, legacySettingsManager),
                        SyncBeaconMeshMessageUseCase(managementCloud, legacySettingsManager)
                    )

                }
            }
            .subscribe( 
                {
                    // Called once per emission with the whole converted list; after
                    // onSyncableDevicesScanError the Rx subscription terminates, so no further
                    // lists arrive.
                    callback.onSyncableDevicesFound(it)
                }, { e->
                    callback.onSyncableDevicesScanError(e)
                }
            ).let { object : BluetoothScanner.ScanHandler { override fun stop() = it.dispose() } }

    }

    interface SyncableDevicesScanCallback {
        fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>)
        fun onSyncableDevicesScanError(cause: Throwable)
    }

    /**
     * Filled by the component's inject; the first three are the exact instances passed to
     * ManagementSDK.initialize.
     */
    @Inject lateinit var managementCloud: ManagementCloud
    @Inject lateinit var legacySettingsManager: LegacySettingsManager
    @Inject lateinit var scanningStack: ScanningStack
    @Inject lateinit var packetAdapter: EstimoteConnectivityAdapter

}
