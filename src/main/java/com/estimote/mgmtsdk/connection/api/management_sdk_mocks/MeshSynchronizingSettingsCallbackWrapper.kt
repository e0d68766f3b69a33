/*
 * Wraps a SettingCallback so that a successful setting write is reported only after the syncable
 * devices found have synced their mesh message buffers. Failures pass straight through.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager
import com.estimote.managemet_sdk.configuration_manager.SyncableDevice
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.feature.settings.SettingCallback

class MeshSynchronizingSettingsCallbackWrapper<T>(private val settingCallback: SettingCallback<T>) : SettingCallback<T> {

    /**
     * Success is forwarded with the original value once per device whose mesh buffer sync
     * completes. A sync error or a scan error becomes a failure wrapping the cause, and an empty
     * scan forwards nothing.
     */
    override fun onSuccess(value: T) {
        ConfigurationManager().scanForSyncableDevices(object : ConfigurationManager.SyncableDevicesScanCallback {

            override fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>) {
                for (syncableDevice in syncableDevices) {
                    syncableDevice.syncMeshMessageBuffer(object : SyncableDevice.SyncableDeviceCallback {
                        override fun onCompleted() {
                            settingCallback.onSuccess(value)
                        }

                        override fun onError(cause: Throwable) {
                            settingCallback.onFailure(DeviceConnectionException(cause))
                        }
                    })
                }
            }

            override fun onSyncableDevicesScanError(cause: Throwable) {
                settingCallback.onFailure(DeviceConnectionException(cause))
            }

        })
    }

    /**
     * The exception is passed on as given, including null.
     */
    override fun onFailure(exception: DeviceConnectionException?) {
        settingCallback.onFailure(exception)
    }
}
