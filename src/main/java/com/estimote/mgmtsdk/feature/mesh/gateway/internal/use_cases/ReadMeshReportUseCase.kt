/*
 * Watches Bluetooth mesh packets from the meshes listed on the cloud and queues a scan-report sync
 * command for each new report. execute fetches the mesh list and scans for packets whose mesh id
 * is on that list. On any error it retries. It then drops unavailable and repeated reports, waits
 * for each mesh's data to settle, and pushes a SyncScanReportCommand into the local data store.
 * Disposing the returned execution handler ends the pipeline and stops the scan.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

internal class ReadMeshReportUseCase(
    private val bluetoothScanner: BluetoothScanner,
    private val managementCloud: ManagementCloud,
    private val dataStore: LocalDataStore
) : GatewayUseCase {

    /**
     * Runs once per settled report. The mesh id is widened back to Long here because it was
     * narrowed to Int when the mesh list was read.
     */
    private val onMeshReportSynchronizationRequestProcessSuccess: (MeshHashAndSettingsVersion) -> Unit = {
        L.d("MeshGateway::ReadMeshReportUseCase - Pushing read report command to mesh command queue")
        dataStore.queueMeshCommand(SyncScanReportCommand(it.meshId.toLong(), it.settingsVersion, it.deviceIds))
    }

    private val onMeshReportSynchronizationRequestProcessFailed: (Throwable) -> Unit = {
        L.d("MeshGateway::ReadMeshReportUseCase - ERROR occurred while processing use case: $it; ${it.message}")
    }

    private val onMeshReportSynchronizationRequestProcessCompleted: () -> Unit = {
        L.d("MeshGateway::ReadMeshReportUseCase - COMPLETED")
    }

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        return getAllMeshesConfiguredOnCloud()
            .scanForHashReportAndSettingsVersionDataForThoseMeshes()
            .retryIfSomethingBadHappened()
            .filterOutTheOnesWithoutReportAvailable()
            .filterOutTheOnesAlreadyProcessed()
            .processFurtherOnlyWhenDataGetsStabilized()
            .andEnqueueSynchronizationRequest()
    }

    /**
     * Equality covers all four fields, so distinct treats a packet as new whenever any one of them
     * changes. For example, the same hash with a different device list is queued again.
     */
    private data class MeshHashAndSettingsVersion(
        val meshId: Int,
        val reportHash: String,
        val settingsVersion: Int,
        val deviceIds: List<String>
    )

    /**
     * Ids are narrowed to Int to match packet mesh ids. The set drops identical id and device-list
     * pairs, but two entries for one id with different lists both stay.
     */
    private fun getAllMeshesConfiguredOnCloud(): Observable<Set<Pair<Int, List<String>>>> =
        managementCloud.getMeshesList()
            .map { it.map { config -> config.meshId.toInt() to config.deviceIds }.toSet() }

    /**
     * Each emission of the mesh list starts its own scan. flatMap keeps earlier scans running, and
     * the inner observable never completes on its own.
     */
    private fun Observable<Set<Pair<Int, List<String>>>>.scanForHashReportAndSettingsVersionDataForThoseMeshes(): Observable<MeshHashAndSettingsVersion> =
        flatMap { myMeshes ->
            Observable.create<MeshHashAndSettingsVersion> { emitter ->
                val scanHandler = bluetoothScanner.estimoteMeshScan()
                    .withOnPacketFoundAction {
                        // Packets from meshes missing from the cloud list are dropped. If one id
                        // appears twice, the first entry's device ids are used.
                        myMeshes.firstOrNull { meshAndDeviceIds -> meshAndDeviceIds.first == it.meshId }
                            ?.apply {
                                emitter.onNext(
                                    MeshHashAndSettingsVersion(
                                        it.meshId,
                                        it.meshReportHash,
                                        it.settingsVersion,
                                        second
                                    )
                                )
                            }
                    }
                    .withOnScanErrorAction { emitter.onError(it) }
                    .start()

                // The scanner is stopped on disposal and also after onError, so a retry starts a
                // fresh scan instead of running alongside the old one.
                emitter.setCancellable { scanHandler.stop() }
            }
        }

    /**
     * This runs before distinct, so packets with this hash never take a place in the distinct set.
     */
    private fun Observable<MeshHashAndSettingsVersion>.filterOutTheOnesWithoutReportAvailable(): Observable<MeshHashAndSettingsVersion> =
        filter { it.reportHash != "00000000" }

    private fun Observable<MeshHashAndSettingsVersion>.filterOutTheOnesAlreadyProcessed(): Observable<MeshHashAndSettingsVersion> =
        distinct().map {
            // Logs the item and passes it on unchanged.
            L.d("MeshGateway::ReadMeshReportUseCase - Got some new data in mesh packet: $it")
            it
        }

    /**
     * Emits only after 10 s with no newer item for the same mesh, so one burst yields one command
     * per mesh. For example, mesh A at 0 s and mesh B at 3 s give A at 10 s and B at 13 s.
     */
    private fun Observable<MeshHashAndSettingsVersion>.processFurtherOnlyWhenDataGetsStabilized(): Observable<MeshHashAndSettingsVersion> =
        groupBy { it.meshId }.flatMap { it.debounce(10, TimeUnit.SECONDS) }

    private fun Observable<MeshHashAndSettingsVersion>.andEnqueueSynchronizationRequest(): GatewayUseCase.UseCaseExecutionHandler =
        subscribe(
            onMeshReportSynchronizationRequestProcessSuccess,
            onMeshReportSynchronizationRequestProcessFailed,
            onMeshReportSynchronizationRequestProcessCompleted
        ).let {
            // Disposing cancels the whole chain: pending debounce and retry timers, plus the scan
            // through its cancellable.
            SimpleUseCaseExecutionHandler { it.dispose() }
        }

    private fun <T> Observable<T>.retryIfSomethingBadHappened(): Observable<T> =
        retryWhen { errors ->
            // Resubscribes one sync interval (30 s) after every error, with no limit. This fetches
            // the mesh list again and restarts the scan; the distinct set below is kept, so reports
            // already seen are not queued again.
            var retryCount = 0
            // retryWhen builds this handler once per subscription of the chain, so retryCount
            // keeps counting across retries. It is used only in the log.
            errors.flatMap { cause: Throwable ->
                L.d("MeshGateway::ReadMeshReportUseCase - Applying retry policy due to $cause, ${cause.message}. Retry count: ${++retryCount}")
                Observable.timer(MeshGatewayConfiguration.syncMeshBufferTimeIntervalValue, MeshGatewayConfiguration.syncMeshBufferTimeIntervalUnit)
            }
        }
}
