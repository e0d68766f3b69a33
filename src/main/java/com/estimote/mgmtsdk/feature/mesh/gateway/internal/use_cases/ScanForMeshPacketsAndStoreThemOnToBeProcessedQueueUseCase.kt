/*
 * Runs a Bluetooth mesh scan and records the device id and settings version of each scanned packet
 * in the local data store's to-be-confirmed mapping. It also logs one debug line per packet.
 * execute subscribes at once and returns a handler whose stop disposes the subscription, and
 * disposing stops the underlying scan through the emitter's cancellable. A scanner error is logged
 * once and then the stream ends; the scan is not restarted.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal class ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase(
        private val bluetoothScanner: BluetoothScanner,
        private val localDataStore: LocalDataStore
) : GatewayUseCase {


    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        // Subscribing happens here, so scanning begins as soon as execute is called rather than
        // when the handler is used.
        val disposable = whenMeshPacketGetsScanned()
                .putItOnToBeConfirmedQueue()

        return disposable.buildUseCaseHandler()
    }


    // part #1 - scan for mesh advertisements
    private fun whenMeshPacketGetsScanned(): Observable<EstimoteMesh> =
            Observable.create { emitter ->

                bluetoothScanner
                        .estimoteMeshScan()
                        .withOnPacketFoundAction {
                            emitter.onNext(it)
                        }
                        .withOnScanErrorAction {
                            // onError terminates the observable, so after this one error no
                            // further packets reach the store.
                            emitter.onError(it)
                        }
                        .start()
                        .let { scanHandler ->
                            emitter.setCancellable { scanHandler.stop() }
                        }
            }


    // part #2 - store every found peer on "to be confirmed" list
    private fun Observable<EstimoteMesh>.putItOnToBeConfirmedQueue() =
            map {
                // The store write runs before the log message is built, so a logged packet has
                // already been stored; if the write throws, onErrorReturn logs it and the stream
                // ends.
                localDataStore.setToBeConfirmedDeviceIdToSettingsVersionMapping(it.deviceId, it.settingsVersion)
                it
            }
                    .map { "Mesh packet [$it] pushed to ToBeProcessed queue" }
                    .onErrorReturn { "Error occurred while processing incoming mesh packets: $it" }
                    .subscribe { L.d("MeshGateway::ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase - $it") }


    /**
     * Dispose triggers the cancellable set in the create block, which calls stop on the scan
     * handler.
     */
    private fun Disposable.buildUseCaseHandler(): SimpleUseCaseExecutionHandler =
            SimpleUseCaseExecutionHandler(onStopAction = { this.dispose() })

}
