/*
 * Turns raw scan results into nearable packets with smoothed signal strength. The scanner's stream
 * is filtered by the recognizer, and each result that passes is parsed. Its RSSI is then replaced
 * by the output of a smoother fetched from the shared expiration cache by device id, so smoothing
 * state is held in the cache rather than in this class.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.EstimoteNearablePacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.NearableScanSettings

import io.reactivex.Observable

class EstimoteNearableScanUseCase(
    private val estimoteScanner: EstimoteScanner,
    private val recognizer: EstimoteScanResultRecognizer,
    private val parser: EstimoteScanResultParser<EstimoteNearablePacket>,
    private val rssiSmootherCache: ExpirationCache<in String, RssiSmoother>
) {
    /**
     * TargetApi only tells lint that API 21 is assumed here; it does not check the device level at
     * runtime.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: NearableScanSettings): Observable<EstimoteNearablePacket> =
        estimoteScanner.scan(scanSettings)
            .filter { recognizer.recognize(it) }
            .map { parser.parse(it) }
            .map { smoothRssi(it) }

    private fun smoothRssi(packet: EstimoteNearablePacket): EstimoteNearablePacket {
        // Keyed by deviceId, so each nearable's readings go to the smoother the cache holds for
        // that id.
        val rssiSmoother = rssiSmootherCache.get(packet.deviceId)
        // timestamp is converted from nanoseconds to seconds
        val smoothedRssi = rssiSmoother.smooth(packet.rssi, packet.timestamp / 1E9)

        // A timestamp of 2_500_000_000 ns is passed as 2.5 s, and toInt truncates toward zero, so
        // a smoothed -67.8 becomes -67; copy keeps every other field.
        return packet.copy(rssi = smoothedRssi.toInt())
    }
}
