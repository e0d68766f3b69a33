/*
 * Turns raw scan results into Eddystone UID packets with smoothed signal strength. run filters the
 * scanner's stream through the recognizer, parses what is left, and then replaces each packet's
 * rssi using a smoother looked up by MAC address.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EddystoneUidPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.EddystoneScanSettings

import io.reactivex.Observable

class EddystoneUidScanUseCase(
        private val estimoteScanner: EstimoteScanner,
        private val recognizer: EstimoteScanResultRecognizer,
        private val parser: EstimoteScanResultParser<EddystoneUidPacket>,
        rssiSmootherCache: ExpirationCache<in String, RssiSmoother>
) {

    private val rssiSmootherCache: ExpirationCache<String, RssiSmoother>

    init {
        // The cast only removes the in-projection on the key type, and because generics are erased
        // at runtime it cannot fail here.
        @Suppress("UNCHECKED_CAST")
        this.rssiSmootherCache = rssiSmootherCache as ExpirationCache<String, RssiSmoother>
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: EddystoneScanSettings): Observable<EddystoneUidPacket> {
        // Filtering comes before parsing, so the parser sees only recognized results.
        return estimoteScanner.scan(scanSettings)
                .filter { recognizer.recognize(it) }
                .map { parser.parse(it) }
                .map { smoothRssi(it) }
    }

    private fun smoothRssi(packet: EddystoneUidPacket): EddystoneUidPacket {
        val smoother = rssiSmootherCache.get(packet.macAddress.address)
        // For example, a timestamp of 2_500_000_000 becomes 2.5 seconds, and a smoothed value of
        // -67.8 becomes -67 through toInt truncation.
        val smoothedRssi = smoother.smooth(packet.rssi, packet.timestamp / 1_000_000_000.0) // timestamp is in nanosecond

        return packet.copy(rssi = smoothedRssi.toInt())
    }

}
