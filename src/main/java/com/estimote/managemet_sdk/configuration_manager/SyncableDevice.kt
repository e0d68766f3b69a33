/*
 * Declares three callback-driven sync operations for a device, each ending in onCompleted or
 * onError.
 */
package com.estimote.managemet_sdk.configuration_manager

interface SyncableDevice {

    interface SyncableDeviceCallback {
        fun onCompleted()
        fun onError(cause: Throwable)
    }

    /*** Configuration / syncing methods ***/
    fun syncDeviceCommands(callback: SyncableDeviceCallback)
    fun syncWithCloud(callback: SyncableDeviceCallback)

    fun syncMeshMessageBuffer(callback: SyncableDeviceCallback)
}
