/*
 * Holds one scan sighting: the device, signal strength, timestamp and advertised record.
 */
package com.estimote.scanning_sdk.packet_provider.scanner

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

class EstimoteScanResult(
    val device: BluetoothDevice,
    val rssi: Int,
    val timestampNanosSinceBoot: Long,
    val scanRecord: ScanRecord
)
