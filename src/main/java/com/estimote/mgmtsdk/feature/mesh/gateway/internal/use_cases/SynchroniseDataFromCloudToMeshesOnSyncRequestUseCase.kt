/*
 * Turns each sync request from the mesh actions trigger into queued buffer-sync commands, one for
 * each mesh the management cloud lists. execute builds one chain: a request fetches the mesh list,
 * each mesh fetches its settings version, and each result becomes a MeshData that the subscriber
 * queues in the local data store. A failed fetch becomes an empty result, so that request or mesh
 * yields nothing. The returned handler disposes the single subscription.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore

import io.reactivex.Observable

internal class SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
        private val actionsTrigger: MeshActionsTrigger,
        private val managementCloud: ManagementCloud,
        private val dataStorage: LocalDataStore
) : GatewayUseCase {

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        return whenRequestToResynchronizeMeshesArrive()
                .getAllMeshesConfiguredOnCloud()
                .loadSettingsVersion()
                .retryIfSomethingBadHappened()
                .andEnqueueSynchronizationRequest()
    }

    private fun whenRequestToResynchronizeMeshesArrive() =
            actionsTrigger.onSyncMeshBufferRequest()

    /**
     * A failed mesh list becomes an empty list, so flatMapIterable emits nothing for that request
     * and the stream stays alive.
     */
    private fun Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest>.getAllMeshesConfiguredOnCloud() =
        flatMap { managementCloud.getMeshesList()
                .onErrorResumeNext { _: Throwable -> Observable.just(listOf()) }
                .flatMapIterable { it }
        }

    private fun Observable<CloudMeshConfig>.loadSettingsVersion(): Observable<MeshData> =
        flatMap {
                // Destructuring takes the config's first two components as the mesh id and its
                // device ids.
                val (meshId, deviceIds) = it
                // An error here completes empty, so only this mesh is skipped and the other meshes
                // of the same request still go through.
                managementCloud.getMeshSettingsVersion(meshId)
                    .onErrorResumeNext { _: Throwable -> Observable.empty<CloudMeshSettingsVersion>() }
                    .map { MeshData(it.settingsVersion, meshId, deviceIds) }
            }

    /**
     * The predicate always returns true, so every error resubscribes the whole upstream, back to
     * the trigger, with no limit on the count.
     */
    private fun <T> Observable<T>.retryIfSomethingBadHappened() = retry { retryCount, throwable ->
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - Applying retry policy due to $throwable, ${throwable.message}. Retry count: $retryCount")
        true
    }

    private fun Observable<MeshData>.andEnqueueSynchronizationRequest(): GatewayUseCase.UseCaseExecutionHandler {
        // Nothing flows until this subscribe, so execute is what starts listening for requests.
        val disposable = this.subscribe(onMeshSynchronizationRequestProcessSuccess,
                onMeshSynchronizationRequestProcessFailed,
                onMeshSynchronizationRequestProcessCompleted)

        return SimpleUseCaseExecutionHandler { disposable.dispose() }
    }

    /**
     * Each emitted MeshData queues exactly one command in the local store.
     */
    private val onMeshSynchronizationRequestProcessSuccess: (MeshData) -> Unit = {
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - Adding SyncMeshMessageBufferCommand to queue")
        dataStorage.queueMeshCommand(SyncMeshMessageBufferCommand(it.meshId, it.settingsVersion, it.deviceIds))
    }

    val onMeshSynchronizationRequestProcessFailed: (Throwable) -> Unit = {
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - ERROR occurred while synchronizing mesh buffer: $it; ${it.message}")
    }

    val onMeshSynchronizationRequestProcessCompleted: () -> Unit = {
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - COMPLETED")
    }

    private data class MeshData(
            val settingsVersion: Int,
            val meshId: Long,
            val deviceIds: List<String>
    ) {

        // Device ids are not part of equality.
        override fun equals(other: Any?): Boolean {
            // Two values with the same meshId and settingsVersion are equal even if their device
            // lists differ.
            return other != null
                    && other is MeshData
                    && other.settingsVersion == settingsVersion
                    && other.meshId == meshId
        }

        override fun hashCode(): Int {
            // The hash uses only the fields that equals compares, so it stays consistent with it;
            // for example, version 3 and mesh 10 give 13.
            return (settingsVersion + meshId).toInt()
        }

        override fun toString(): String {
            return "MeshData(settingsVersion=$settingsVersion, meshId=$meshId, deviceIds=$deviceIds)"
        }
    }
}
