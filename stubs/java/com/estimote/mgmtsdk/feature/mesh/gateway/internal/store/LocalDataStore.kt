// Stands in for the mesh gateway's store of queued mesh commands and settings versions.
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.store

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.MeshCommand
import io.reactivex.Observable

internal interface LocalDataStore {
    fun setToBeConfirmedDeviceIdToSettingsVersionMapping(deviceId: String, settingsVersion: Int)
    fun popToBeConfirmedSettingsVersionByDeviceId(deviceId: String): Int?
    fun queueMeshCommand(command: MeshCommand)
    fun onMeshCommandQueued(): Observable<MeshCommand>
    fun isSettingsVersionAppliedForMesh(meshId: Long, settingsVersion: Int): Boolean
    fun setMeshSettingsVersionApplied(meshId: Long, settingsVersion: Int)
}
