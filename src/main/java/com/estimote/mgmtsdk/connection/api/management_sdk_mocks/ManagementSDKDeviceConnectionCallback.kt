/*
 * Connection callback that wires the Management SDK to one device connection when it is created,
 * then holds back the connect event until a cloud sync has run. The init block builds a cloud
 * client from the app's EstimoteSDK id and token, a recursive save handler, a legacy settings
 * manager with two command transformers, and a scanning stack over the connected device. It then
 * hands all of these to ManagementSDK.initialize. Disconnect and failure events pass straight
 * through to the wrapped callback.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import android.os.Build

import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.common.EstimoteCloudCredentials
import com.estimote.cloud_plugin.management.ManagementCloudFactory
import com.estimote.coresdk.common.config.EstimoteSDK
import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager
import com.estimote.managemet_sdk.configuration_manager.ManagementSDK
import com.estimote.managemet_sdk.configuration_manager.SyncableDevice
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback

class ManagementSDKDeviceConnectionCallback(deviceConnection: DeviceConnection, private val callback: DeviceConnectionCallback) : DeviceConnectionCallback {

    init {

        val cloud = ManagementCloudFactory(
                EstimoteSDK.getApplicationContext(),
                CloudManagerConfiguration,
                CloudSdkInfo("0.4.0", "EstimoteSDK", Build.VERSION.RELEASE),
                EstimoteCloudCredentials(EstimoteSDK.getAppId(), EstimoteSDK.getAppToken())
        ).create()

        val saveHandler = RecursiveDevicePropertySaveHandler(deviceConnection)
        // Each transformer recognises one string command and turns it into property bytes.
        val transformers = listOf(
                StartUwbCommandTransformer(),
                PrepareNearablesScanReportCommandTransformer()
        )

        val legacySettingsManager = SimpleLegacySettingsManager(deviceConnection, saveHandler, transformers)
        val scanningStack = SimpleScanningStack(deviceConnection.device, ConfigurableDeviceAdapter())

        ManagementSDK.initialize(
                cloud,
                legacySettingsManager,
                scanningStack)
    }


    /**
     * Each syncable device found is synced with the cloud, and the wrapped onConnected is called
     * once per device whether that sync completed or failed. Failures are only logged. If the scan
     * finds no devices, onConnected is never forwarded.
     */
    override fun onConnected() {
        ConfigurationManager().scanForSyncableDevices(object : ConfigurationManager.SyncableDevicesScanCallback {
            override fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>) {
                for (syncableDevice in syncableDevices) {
                    syncableDevice.syncWithCloud(object : SyncableDevice.SyncableDeviceCallback {
                        override fun onCompleted() {
                            callback.onConnected()
                        }

                        override fun onError(cause: Throwable) {
                            L.e("Error occurred while synchronising mesh message buffer", cause)
                            callback.onConnected()
                        }

                    })
                }
            }

            // Only a failed scan turns the connect event into a connection failure, with the cause
            // wrapped in a DeviceConnectionException.
            override fun onSyncableDevicesScanError(cause: Throwable) {
                callback.onConnectionFailed(DeviceConnectionException(cause))
            }

        })
    }

    override fun onDisconnected() {
        callback.onDisconnected()
    }

    override fun onConnectionFailed(exception: DeviceConnectionException) {
        callback.onConnectionFailed(exception)
    }

}
