/*
 * Builds Estimote Location packets from scan results in three steps: recognizer filter, parser,
 * and RSSI smoothing. Each MAC address gets its own smoother from the expiration cache, so
 * readings from one device never feed another device's smoothing.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteLocationPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings

import io.reactivex.Observable

class EstimoteLocationScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EstimoteLocationPacket>,
        rssiSmootherCache: ExpirationCache<in String, RssiSmoother>
) {

    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>

    init {
        // The cast removes the in-projection so the field has a plain String key type; erased
        // generics make it unchecked and it cannot fail.
        @Suppress("UNCHECKED_CAST")
        this.rssiSmootherCache = rssiSmootherCache as ExpirationCache<String, RssiSmoother>
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EstimoteLocationScanSettings): Observable<EstimoteLocationPacket> {
        // The order matters, because smoothing needs the rssi, timestamp and MAC address that only
        // exist after parsing.
        return estimoteScanner.scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssi(it) }
    }

    private fun smoothRssi(packet: EstimoteLocationPacket): EstimoteLocationPacket {
        val smoother = rssiSmootherCache.get(packet.macAddress.address)
        // As an example, 1_250_000_000 ns becomes 1.25 s, and a smoothed result of -80.4 returned
        // below becomes -80.
        val smoothedRssi = smoother.smooth(packet.rssi, packet.timestamp / 1_000_000_000.0) // timestamp is in nanosecond

        return packet.copy(rssi = smoothedRssi.toInt())
    }

}
