// Stands in for the mesh gateway's in-memory store of queued mesh commands and settings versions.
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.store

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.MeshCommand
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

internal class InMemoryLocalDataStorage : LocalDataStore {
    private val toBeConfirmed = HashMap<String, Int>()
    private val appliedSettingsVersions = HashMap<Long, Int>()
    private val commands = ReplaySubject.create<MeshCommand>().toSerialized()

    @Synchronized
    override fun setToBeConfirmedDeviceIdToSettingsVersionMapping(deviceId: String, settingsVersion: Int) {
        toBeConfirmed[deviceId] = settingsVersion
    }

    @Synchronized
    override fun popToBeConfirmedSettingsVersionByDeviceId(deviceId: String): Int? = toBeConfirmed.remove(deviceId)

    override fun queueMeshCommand(command: MeshCommand) = commands.onNext(command)

    override fun onMeshCommandQueued(): Observable<MeshCommand> = commands

    @Synchronized
    override fun isSettingsVersionAppliedForMesh(meshId: Long, settingsVersion: Int) =
        appliedSettingsVersions[meshId] == settingsVersion

    @Synchronized
    override fun setMeshSettingsVersionApplied(meshId: Long, settingsVersion: Int) {
        appliedSettingsVersions[meshId] = settingsVersion
    }
}
