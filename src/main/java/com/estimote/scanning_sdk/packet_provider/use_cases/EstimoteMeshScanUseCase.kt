/*
 * Emits Estimote Mesh packets for the given settings by passing the scanner's results through the
 * recognizer and then the parser. The resulting packets are smoothed by a per-MAC-address
 * RssiSmoother taken from the expiration cache.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteMeshPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings

import io.reactivex.Observable

class EstimoteMeshScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteMeshPacket>,
        rssiSmootherCache: ExpirationCache<in String, RssiSmoother>) {

    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>

    init {
        // This only drops the in-projection on the key type, and because generics are erased at
        // runtime the cast is unchecked and never throws.
        @Suppress("UNCHECKED_CAST")
        this.rssiSmootherCache = rssiSmootherCache as ExpirationCache<String, RssiSmoother>
    }

    /**
     * TargetApi does no runtime version check, so this runs only where the caller already ensures
     * API 21 or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EstimoteMeshScanSettings): Observable<EstimoteMeshPacket> {
        return estimoteScanner.scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssi(it) }
    }

    private fun smoothRssi(packet: EstimoteMeshPacket): EstimoteMeshPacket {
        val smoother = rssiSmootherCache.get(packet.macAddress.address)
        // Seconds as a Double, for example 4_000_000_000 ns becomes 4.0, and toInt below truncates
        // -59.7 to -59.
        val smoothedRssi = smoother.smooth(packet.rssi, packet.timestamp / 1_000_000_000.0) // timestamp is in nanosecond

        return packet.copy(rssi = smoothedRssi.toInt())
    }
}
