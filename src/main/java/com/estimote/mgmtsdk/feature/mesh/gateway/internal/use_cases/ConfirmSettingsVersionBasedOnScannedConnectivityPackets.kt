/*
 * Confirms to the management cloud the settings versions held locally for devices whose
 * connectivity packets turn up in a Bluetooth scan. execute chains a scan stream, a lookup of
 * pending versions per packet, one cloud request per pair and a logging subscription. It wraps the
 * resulting Disposable in a handler, and calling that handler's stop disposes the subscription,
 * which in turn stops the scan. The scan only starts when the chain is subscribed, which happens
 * inside execute.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal class ConfirmSettingsVersionBasedOnScannedConnectivityPackets(
    private val bluetoothScanner: BluetoothScanner,
    private val localDataStore: LocalDataStore,
    private val managementCloud: ManagementCloud
) : GatewayUseCase {

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler =
            whenConnectivityPacketGetsScanned()
                    .popSettingsVersionIfThereIsOneToBeConfirmedForThisDevice()
                    .confirmSettingsVersionToCloud()
                    .buildUseCaseHandler()

    private fun whenConnectivityPacketGetsScanned(): Observable<EstimoteConnectivity> =
            Observable.create {
                // The emitter receives every found packet and any scan error. The scan starts anew
                // on each subscription to this Observable.
                val scanHandler = bluetoothScanner
                        .estimoteConnectivityScan()
                        .withOnPacketFoundAction { connectivityPacket -> it.onNext(connectivityPacket) }
                        .withOnScanErrorAction { throwable -> it.onError(throwable) }
                        .start()

                // Disposing the subscription, as the handler's stop does, runs this and stops the
                // scanner; without it the scan would keep running after stop.
                it.setCancellable { scanHandler.stop() }
            }

    /**
     * The pending version is looked up by the first eight characters of the device id but paired
     * with the full id. Packets with no pending version are dropped. distinct remembers every pair
     * for the life of the stream, so the same id and version are sent at most once per execute.
     */
    private fun Observable<EstimoteConnectivity>.popSettingsVersionIfThereIsOneToBeConfirmedForThisDevice() =
            map { it.deviceId to localDataStore.popToBeConfirmedSettingsVersionByDeviceId(it.getSuperShortId()) }
                    .filter { it.second != null }
                    .map { it.first to it.second!! }
                    .distinct()

    /**
     * The device id is lowercased only for the cloud request; the log shows it as scanned. A failed
     * cloud request is logged and drops only its own pair. After a scan error the stream logs it
     * and completes, so scanning does not resume.
     */
    private fun Observable<Pair<String, Int>>.confirmSettingsVersionToCloud() =
            flatMap { (deviceId, settingsVersion) ->
                managementCloud.confirmMeshSettings(
                        settingsConfirmationRequests = listOf(
                                MeshSettingsConfirmationRequest(
                                        deviceId = deviceId.lowercase(),
                                        settingsVersion = settingsVersion
                                )
                        )
                ).map { "Confirmed settingsVersion: $settingsVersion for deviceId: $deviceId" }
                        .onErrorReturn { "Error occurred while confirming mesh packet: $it" }
            }.onErrorReturn { "Error occurred while confirming mesh packet: $it" }
            .subscribe { L.d("MeshGateway::ConfirmSettingsVersionBasedOnScannedConnectivityPackets - $it") }

    /**
     * stop disposes the whole chain, ending both cloud logging and scanning.
     */
    private fun Disposable.buildUseCaseHandler() =
            SimpleUseCaseExecutionHandler { dispose() }

    /**
     * Ids shorter than eight characters are returned whole.
     */
    private fun EstimoteConnectivity.getSuperShortId() = deviceId.take(8)
}
