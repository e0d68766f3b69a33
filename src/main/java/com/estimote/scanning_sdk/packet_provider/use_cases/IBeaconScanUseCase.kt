/*
 * Produces iBeacon packets with smoothed RSSI from the raw scan stream. Results pass the
 * recognizer and are parsed into BeaconPacket. Each packet's RSSI then goes through a smoother
 * fetched from the expiration cache, keyed by MAC address text.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.BeaconPacket
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_sdk.settings.IBeaconScanSettings

import io.reactivex.Observable

class IBeaconScanUseCase(
    private val estimoteScanner: EstimoteScanner,
    private val recognizer: EstimoteScanResultRecognizer,
    private val parser: EstimoteScanResultParser<BeaconPacket>,
    private val rssiSmootherCache: ExpirationCache<in String, RssiSmoother>
) {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun run(scanSettings: IBeaconScanSettings): Observable<BeaconPacket> =
        estimoteScanner.scan(scanSettings)
            .filter { recognizer.recognize(it) }
            .map { parser.parse(it) }
            .map { smoothRssi(it) }

    private fun smoothRssi(packet: BeaconPacket): BeaconPacket {
        // The key is the MAC address string, so smoothing history is tracked per hardware address
        // rather than per device id.
        val rssiSmoother = rssiSmootherCache.get(packet.macAddress.address)
        // timestamp is converted from nanoseconds to seconds
        val smoothedRssi =
            rssiSmoother.smooth(packet.rssi, packet.timestamp / 1E9)

        // With a timestamp of 3_000_000_000 ns passed as 3.0 s, a smoothed -71.9 truncates to -71;
        // all other fields are copied unchanged.
        return packet.copy(rssi = smoothedRssi.toInt())
    }
}
