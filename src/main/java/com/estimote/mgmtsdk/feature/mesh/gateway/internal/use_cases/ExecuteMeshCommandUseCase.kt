/*
 * Runs queued mesh commands against nearby beacons, one command at a time. Each command that
 * passes the version check starts a new chain. The chain connects the beacon manager and the
 * connection service, scans until a device listed in the command appears or a timeout fires, and
 * connects to the first match. It then either reads the nearables scan report and sends it to the
 * management cloud, or reads the beacon's mesh settings version into the local data store, and
 * closes the connection. A failed chain is rebuilt from the start, up to the configured retry
 * count, before the next command is requested.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.android_ketchup.kotlin_goodness.toHexString
import com.estimote.coresdk.common.internal.utils.L
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.mgmtsdk.feature.settings.MeshSettings
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.subscribers.ResourceSubscriber
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Holds no mutable state of its own; the only state shared between commands is the applied
 * settings versions kept in the data store, written by
 * markSettingsVersionAsSynchronizedForGivenMesh and read by ifCommandShouldBeExecuted.
 */
internal class ExecuteMeshCommandUseCase(
        private val beaconManager: BeaconManager,
        private val connectionProvider: DeviceConnectionProvider,
        private val configuration: MeshGatewayConfiguration,
        private val dataStore: LocalDataStore,
        private val managementCloud: ManagementCloud
) {

    /**
     * Subscribes immediately, so processing starts as soon as this is called; disposing the
     * returned handler stops the subscription to the command queue.
     */
    fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        return processCommandsOneByOne(ifCommandShouldBeExecuted(forEachNewCommandOnMeshCommandQueue()))
    }


    private fun forEachNewCommandOnMeshCommandQueue(): Flowable<MeshCommand> {
        // BUFFER keeps commands that arrive while an earlier command is still being processed,
        // since the subscriber only requests one at a time.
        return dataStore.onMeshCommandQueued().toFlowable(BackpressureStrategy.BUFFER)
    }

    private fun ifCommandShouldBeExecuted(commands: Flowable<MeshCommand>): Flowable<MeshCommand> {
        // Because && binds tighter than ||, a SyncScanReportCommand always passes. Any other
        // command passes only if its settingsVersion is non-zero and not yet recorded for its
        // mesh. For example, version 5 for a mesh where 5 is already recorded is dropped, and
        // version 0 is always dropped.
        return commands.filter { command ->
            val result = command.settingsVersion != 0
                    && !dataStore.isSettingsVersionAppliedForMesh(command.meshId, command.settingsVersion)
                    || command is SyncScanReportCommand

            L.d("MeshGateway::ExecuteMeshCommandUseCase - popped command $command, process further: $result")
            result
        }
    }

    private fun processCommandsOneByOne(commands: Flowable<MeshCommand>): GatewayUseCase.UseCaseExecutionHandler {

        // Flow control relies on request counts: one command is requested at start, and another
        // only after the inner chain for the current command errors or completes. Commands
        // therefore never overlap.
        val subscriber = commands.subscribeWith(object : ResourceSubscriber<MeshCommand>() {
            override fun onStart() {
                // it's ok - force backpressure for never ending flow
                request(1)
            }

            // Builds and subscribes a fresh inner chain per command; read the nested calls from
            // the innermost outward to follow the order of steps.
            override fun onNext(command: MeshCommand) {
                L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to process command: $command")
                // Retry sits outside the whole chain, so each retry reconnects the beacon manager
                // and the service and starts a new scan. take(1) ends the chain after the first
                // processed connection.
                disconnectFromBeacon(
                        executeActionBaserOnCommandType(
                                connectToBeacon(
                                        obtainConnectionToFirstFromTheScannedDevice(
                                                triggerTimeoutErrorIfScanTookToLong(
                                                        stopConfigurableDevicesScanIfWeGotSomeDevices(
                                                                filterOutTheOnesThatDoNotBelongsToMeshWeAreProcessing(
                                                                        scanForConfigurableDevices(
                                                                                andDeviceConnectionProviderConnects(
                                                                                        whenBeaconManagerConnects()
                                                                                )
                                                                        ),
                                                                        command
                                                                )
                                                        )
                                                )
                                        )
                                ),
                                command
                        )
                )
                        .applyRetryPolicyIfSomethingBadHappened()
                        .take(1)
                        .subscribe(
                                {
                                    // No request here: take(1) completes right after this item,
                                    // and the completion handler below asks for the next command.
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Successfully processed command: $command")
                                },
                                {
                                    // Reached once retries are exhausted; the command is dropped
                                    // and the next one is requested.
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while processed command: $command, cause: $it, ${it.message}")
                                    // go on, but do not make retry this time
                                    request(1)
                                },
                                {
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - COMPLETED: $command")
                                    // go on, and check for the next one
                                    request(1)
                                }
                        )
            }

            // An error from the queue itself ends this subscriber, so no further commands are
            // processed after it.
            override fun onError(cause: Throwable) {
                L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while processing mesh command: $cause; ${cause.message}")
            }

            override fun onComplete() {
                L.d("MeshGateway::ExecuteMeshCommandUseCase - ExecuteMeshCommandUseCase completed")
            }
        })

        // Disposing cancels the subscription to the command queue.
        return SimpleUseCaseExecutionHandler { subscriber.dispose() }
    }


      /**
       * Emits the manager once its connect callback fires; take(1) completes the stream after that
       * first emission.
       */
      private fun whenBeaconManagerConnects(): Observable<BeaconManager> {
        return Observable.create { emitter: ObservableEmitter<BeaconManager> ->
            beaconManager.connect {
                emitter.onNext(beaconManager)
            }
        }
                .take(1)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Beacon Manager connected ${Throwable().printStackTrace()}")
                    it
                }
    }

    /**
     * Waits for the connection service the same way, so scanning starts only after both the
     * manager and the service report connected.
     */
    private fun andDeviceConnectionProviderConnects(beaconManagers: Observable<BeaconManager>): Observable<DeviceConnectionProvider> {
        return beaconManagers.flatMap {
            Observable.create { emitter: ObservableEmitter<DeviceConnectionProvider> ->
                connectionProvider.connectToService(object : DeviceConnectionProvider.ConnectionProviderCallback {
                    override fun onConnectedToService() {
                        emitter.onNext(connectionProvider)
                    }
                })
            }
        }
                .take(1)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Device Connection provider connected")
                    it
                }
    }

    /**
     * Emits every batch of discovered devices for as long as it is subscribed; it never completes
     * on its own, so a downstream take(1) or timeout has to end it.
     */
    private fun scanForConfigurableDevices(providers: Observable<DeviceConnectionProvider>): Observable<List<ConfigurableDevice>> {
        return providers.flatMap {
            Observable.create { emitter: ObservableEmitter<List<ConfigurableDevice>> ->
                beaconManager.setConfigurableDevicesListener {
                    emitter.onNext(it)
                }

                // Registered before discovery starts, so disposing the stream, for example through
                // take(1), timeout or retry, stops discovery.
                emitter.setCancellable { beaconManager.stopConfigurableDevicesDiscovery() }
                beaconManager.startConfigurableDevicesDiscovery()
            }
        }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Scanned devices: $it")
                    it
                }
    }


    /**
     * Device ids are compared as hex strings against the command's deviceIds. Batches with no
     * matching device are dropped instead of passed on as empty lists, so the scan keeps running.
     * For example, a batch of three devices with one listed in the command yields a one-element
     * list.
     */
    private fun filterOutTheOnesThatDoNotBelongsToMeshWeAreProcessing(devices: Observable<List<ConfigurableDevice>>, meshCommand: MeshCommand): Observable<List<ConfigurableDevice>> {
        return devices
                .map {
                    it.filter {
                        meshCommand.deviceIds.contains(it.deviceId.toHexString())
                    }
                }
                .filter { it.isNotEmpty() }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Devices in my mesh: $it")
                    it
                }
    }

    /**
     * On the first batch that contains a mesh device, it detaches the listener and stops
     * discovery; take(1) then completes and disposes the scan upstream.
     */
    private fun stopConfigurableDevicesScanIfWeGotSomeDevices(devices: Observable<List<ConfigurableDevice>>): Observable<List<ConfigurableDevice>> {
        return devices
                .map {
                    beaconManager.apply {
                        setConfigurableDevicesListener { }
                        stopConfigurableDevicesDiscovery()
                    }

                    it
                }
                .take(1)
    }

    /**
     * Applied after take(1), so this fails with a timeout error if no matching device is found
     * within the configured time. That error goes to the retry policy like any other failure.
     */
    private fun triggerTimeoutErrorIfScanTookToLong(devices: Observable<List<ConfigurableDevice>>): Observable<List<ConfigurableDevice>> {
        return devices
                .timeout(configuration.configurableDevicesScanTimeoutValue, configuration.configurableDevicesScanTimeoutUnit)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to obtain connection: $it")
                    it
                }
    }

    private fun obtainConnectionToFirstFromTheScannedDevice(devices: Observable<List<ConfigurableDevice>>): Observable<DeviceConnection> {
        return devices
                .map {
                    // first() cannot hit an empty list here, because empty batches were already
                    // filtered out.
                    connectionProvider.getConnection(it.first())
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to connect: $it")
                    it
                }
    }

    /**
     * Emits the connection only after the connect callback reports success; a failed connection
     * becomes a stream error and so triggers a retry.
     */
    private fun connectToBeacon(connections: Observable<DeviceConnection>): Observable<DeviceConnection> {
        return connections.flatMap { connection ->
            Observable.create { emitter: ObservableEmitter<DeviceConnection> ->
                connection.connect(object : DeviceConnectionCallback {
                    override fun onConnected() {
                        emitter.onNext(connection)
                    }

                    override fun onDisconnected() {
                    }

                    override fun onConnectionFailed(exception: DeviceConnectionException) {
                        emitter.onError(exception)
                    }
                })
            }
        }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Connected: $it")
                    it
                }
    }

    /**
     * Chooses the work by command type: scan report commands read the report and upload it, while
     * all other commands only read the beacon's settings version.
     */
    private fun executeActionBaserOnCommandType(connections: Observable<DeviceConnection>, command: MeshCommand): Observable<DeviceConnection> {
        return if (command is SyncScanReportCommand)
            readMeshScanReportFromConnectedBeacon(connections, command)
                    .andPushMeshScanReportToCloud()
        else
            markSettingsVersionAsSynchronizedForGivenMesh(connections, command)
    }

    /**
     * Pairs the connection with the report so the connection can still be closed after the cloud
     * call.
     */
    private fun readMeshScanReportFromConnectedBeacon(connections: Observable<DeviceConnection>, command: MeshCommand): Observable<Pair<DeviceConnection, MeshScanReport>> {
        return connections.flatMap { connection ->
            Observable.create { emitter: ObservableEmitter<Pair<DeviceConnection, MeshScanReport>> ->
                connection
                        .settings
                        .meshSettings
                        .readNearablesScanReport(object : MeshSettings.NearablesScanReportCallback {
                            override fun onSuccess(data: List<ByteArray>) {
                                // The timestamp is in whole seconds, for example 12_345_678 ms
                                // becomes 12_345. Each report entry is sent as a hex string, and
                                // the command's settingsVersion is sent along.
                                val scanReport = MeshScanReport(command.settingsVersion, System.currentTimeMillis() / 1000, data.map { it.toHexString() })

                                L.d("MeshGateway::ExecuteMeshCommandUseCase - Report obtained from device: $scanReport")
                                emitter.onNext(connection to scanReport)
                            }

                            // Closes an open connection before failing, because on error the close
                            // step further down the chain is never reached.
                            override fun onError(cause: Throwable) {
                                if (connection.isConnected) {
                                    L.e("MeshGateway::ExecuteMeshCommandUseCase  - Closing active connection due to error: $cause; ${cause.message}")
                                    connection.close()
                                }

                                L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while reading report from device: $cause; ${cause.message}")
                                emitter.onError(cause)
                            }
                        })
            }
        }
    }

    /**
     * Maps the cloud response back to the connection so the close step can run after a successful
     * upload.
     */
    private fun Observable<Pair<DeviceConnection, MeshScanReport>>.andPushMeshScanReportToCloud(): Observable<DeviceConnection> {
        return this.flatMap { (connection, scanReport) ->
            L.d("MeshGateway::ExecuteMeshCommandUseCase - Pushing report to cloud...")

            managementCloud
                    .sendMeshScanReport(scanReport)
                    .map { connection }
                    .doOnError { cause ->
                        L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while posting report to cloud: $cause; ${cause.message}")
                        // Closes the beacon connection before the error continues toward the retry
                        // policy.
                        connection.close()
                        throw cause
                    }
        }
    }

    /**
     * Records the version the beacon reports, not the command's version. If a command carries 7
     * but the beacon returns 6, then 6 is stored, and a later command with 7 still passes the
     * filter.
     */
    private fun markSettingsVersionAsSynchronizedForGivenMesh(connections: Observable<DeviceConnection>, command: MeshCommand): Observable<DeviceConnection> {
        return connections.flatMap { connection ->
            L.d("MeshGateway::ExecuteMeshCommandUseCase - GOT request to process sync buffer command")

            Observable.create { emitter: ObservableEmitter<DeviceConnection> ->
                connection.readProperty(DevicePropertyIds.MESH_SETTINGS_VERSION, object : Protocol.ReadCallback {
                    override fun onSuccess(data: ByteArray?) {
                        // Reads the first four bytes as a little-endian int, so bytes 05 00 00 00
                        // give 5.
                        val settingsVersion = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).int

                        L.d("MeshGateway::ExecuteMeshCommandUseCase - Settings version loaded from beacon: $settingsVersion")

                        // Written before the connection is emitted, so the filter sees this
                        // version as applied even if closing the connection fails later.
                        dataStore.setMeshSettingsVersionApplied(command.meshId, settingsVersion)
                        emitter.onNext(connection)
                    }

                    override fun onFailure(cause: DeviceConnectionException) {
                        if (connection.isConnected) {
                            L.e("MeshGateway::ExecuteMeshCommandUseCase  - Closing active connection due to error: $cause; ${cause.message}")
                            connection.close()
                        }

                        L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while reading settings version from device: $cause; ${cause.message}")
                        emitter.onError(cause)
                    }
                })
            }
        }
    }

    /**
     * Runs only after the command's action emitted a connection; the error paths above close the
     * connection themselves.
     */
    private fun disconnectFromBeacon(connections: Observable<DeviceConnection>): Observable<DeviceConnection> {
        return connections
                .map {
                    it.close()
                    it
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Disconnected from beacon")
                    it
                }
    }


    /**
     * RxJava passes the retry count starting at 1 for the first failure. With a configured count
     * of 3, failures 1 and 2 are retried and the third ends the chain, so there are at most three
     * attempts.
     */
    private fun <T> Observable<T>.applyRetryPolicyIfSomethingBadHappened(): Observable<T> {
        return this.retry { retryCount, cause ->
            L.d("MeshGateway::ExecuteMeshCommandUseCase - Applying retry policy due to $cause, ${cause.message}. Retry count: $retryCount")
            retryCount < configuration.pushMessageBufferFromCloudToMeshRetryCount
        }
    }
}
