// Stands in for the scanning plug-in API's Bluetooth scanner: one launcher a packet kind.
package com.estimote.internal_plugins_api.scanning

/**
 * Launchers take packet and error actions; start gives the handler that stops scanning.
 */
interface BluetoothScanner {
    fun beaconScan(): ScanLauncher<Beacon>
    fun estimoteLocationScan(): ScanLauncher<EstimoteLocation>
    fun eddystoneUidScan(): ScanLauncher<EddystoneUid>
    fun estimoteMeshScan(): ScanLauncher<EstimoteMesh>
    fun estimoteConnectivityScan(): ScanLauncher<EstimoteConnectivity>
    fun estimoteNearableScan(): EstimoteNearablesScanLauncher

    interface ScanLauncher<PACKET> {
        fun withOnPacketFoundAction(action: (PACKET) -> Unit): ScanLauncher<PACKET>
        fun withOnScanErrorAction(action: (Throwable) -> Unit): ScanLauncher<PACKET>
        fun start(): ScanHandler
    }

    interface EstimoteNearablesScanLauncher : ScanLauncher<EstimoteNearable>

    interface ScanHandler {
        fun stop()
    }
}
