/*
 * Runs one scan request as an Rx chain. It waits for a packet provider, starts a scan with the
 * given settings on each provider that is emitted, and subscribes the caller's callbacks. The
 * subscription made in run starts the work. Its Disposable is wrapped in an RxScanHandler so the
 * caller can stop the scan later.
 */
package com.estimote.scanning_sdk.api.use_cases

import com.estimote.scanning_sdk.packet_provider.PacketProvider
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal class ScanUseCase<in SETTINGS_TYPE, out PACKET_TYPE>(
    private val loadPacketProvider: () -> Observable<PacketProvider>,
    private val startScan: (
        PacketProvider,
        SETTINGS_TYPE
    ) -> Observable<out PACKET_TYPE>
) {

    /**
     * Returns at once, and packets and errors arrive later on the callbacks. An error while
     * loading the provider or during the scan ends the stream.
     */
    fun run(settings: SETTINGS_TYPE,
            onPacketFound: (PACKET_TYPE) -> Unit,
            onErrorOccurred: (Throwable) -> (Unit)): RxScanHandler {

        return whenPacketProviderGetsReady()
            .scanForPacketsAccordingToSettings(settings)
            .notifyUserCallbacks(onPacketFound, onErrorOccurred)
            .createHandlerForThisScanRequest()
    }

    private fun whenPacketProviderGetsReady(): Observable<PacketProvider> =
        loadPacketProvider()

    private fun Observable<PacketProvider>.scanForPacketsAccordingToSettings(settings: SETTINGS_TYPE)
            : Observable<PACKET_TYPE> =
        flatMap {
            startScan(it, settings)
        }

    private fun Observable<PACKET_TYPE>.notifyUserCallbacks(onPacketFound: (PACKET_TYPE) -> Unit,
                                                            onErrorOccurred: (Throwable) -> Unit): Disposable =
        subscribe(
            onPacketFound,
            onErrorOccurred
        )

    private fun Disposable.createHandlerForThisScanRequest() = RxScanHandler(this)
}
