/*
 * Produces Estimote Connectivity packets from the scanner's stream. Results the recognizer rejects
 * are dropped, the rest are parsed, and each packet's rssi is replaced by the output of a smoother
 * kept per MAC address in the expiration cache.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteConnectivityPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings

import io.reactivex.Observable

class EstimoteConnectivityScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteConnectivityPacket>,
        rssiSmootherCache: ExpirationCache<in String, RssiSmoother>) {

    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>

    init {
        // This unchecked cast only drops the in-projection on the key type; since generics are
        // erased at runtime, nothing is checked and it cannot throw.
        @Suppress("UNCHECKED_CAST")
        this.rssiSmootherCache = rssiSmootherCache as ExpirationCache<String, RssiSmoother>
    }

    /**
     * TargetApi only silences lint about API 21 calls, and nothing checks the version at runtime.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: ConnectivityScanSettings): Observable<EstimoteConnectivityPacket> {
        return estimoteScanner.scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssi(it) }
    }

    private fun smoothRssi(packet: EstimoteConnectivityPacket): EstimoteConnectivityPacket {
        val smoother = rssiSmootherCache.get(packet.macAddress.address)
        // Dividing by 1e9 as a Double gives seconds, so 3_000_000_000 ns becomes 3.0.
        val smoothedRssi = smoother.smooth(packet.rssi, packet.timestamp / 1_000_000_000.0) // timestamp is in nanosecond

        // copy keeps every other field, and toInt truncates toward zero, so -71.9 becomes -71.
        return packet.copy(rssi = smoothedRssi.toInt())
    }
}
