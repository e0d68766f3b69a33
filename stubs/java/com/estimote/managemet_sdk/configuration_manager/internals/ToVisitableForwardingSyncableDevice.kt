// Stands in for the management SDK's syncable device that forwards each sync to its use case.
package com.estimote.managemet_sdk.configuration_manager.internals

import com.estimote.managemet_sdk.configuration_manager.SyncableDevice
import io.reactivex.Completable

/**
 * Full sync runs commands, then builds and runs the mesh step; each result reaches the callback as
 * completion or error.
 */
internal class ToVisitableForwardingSyncableDevice(
    private val device: VisitableBeacon,
    private val syncCommandsUseCase: SyncableDeviceVisitorUseCase<Completable>,
    private val syncMeshMessageUseCase: SyncableDeviceVisitorUseCase<Completable>
) : SyncableDevice {
    override fun syncDeviceCommands(callback: SyncableDevice.SyncableDeviceCallback) =
        device.accept(syncCommandsUseCase).notify(callback)

    override fun syncWithCloud(callback: SyncableDevice.SyncableDeviceCallback) =
        device.accept(syncCommandsUseCase).andThen(Completable.defer { device.accept(syncMeshMessageUseCase) }).notify(callback)

    override fun syncMeshMessageBuffer(callback: SyncableDevice.SyncableDeviceCallback) =
        device.accept(syncMeshMessageUseCase).notify(callback)

    private fun Completable.notify(callback: SyncableDevice.SyncableDeviceCallback) {
        subscribe({ callback.onCompleted() }, { callback.onError(it) })
    }
}
