/*
 * Converts any of the SDK's scan-settings types into an Android ScanSettings by the same visitor
 * dispatch as the default transformer: each visit overload reads only powerMode and hands it to
 * the private mapper. It differs only in report delay: LOW_POWER and BALANCED get a delay of 1 ms,
 * while LOW_LATENCY keeps 0. A delay above zero asks Android to batch results, so scans in those
 * two modes report through the batch callback instead of per result, and the consumer has to
 * handle both.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings

import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import com.estimote.scanning_sdk.settings.UwbScanSettings

@TargetApi(21)
class SamsungScanSettingsTransformer : ScanSettingsVisitor<ScanSettings> {

    override fun visit(iBeaconScanSettings: IBeaconScanSettings) =
            iBeaconScanSettings.powerMode.getSettingsByPowerMode()

    override fun visit(eddystoneScanSettings: EddystoneScanSettings) =
            eddystoneScanSettings.powerMode.getSettingsByPowerMode()

    override fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings) =
            telemetryScanSettings.powerMode.getSettingsByPowerMode()

    override fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings) =
            estimoteLocationScanSettings.powerMode.getSettingsByPowerMode()

    override fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings) =
            estimoteMeshScanSettings.powerMode.getSettingsByPowerMode()

    override fun visit(mirrorScanSettings: MirrorScanSettings) =
            mirrorScanSettings.powerMode.getSettingsByPowerMode()


    override fun visit(uwbScanSettings: UwbScanSettings) =
            uwbScanSettings.powerMode.getSettingsByPowerMode()

    override fun visit(nearableScanSettings: NearableScanSettings) =
            nearableScanSettings.powerMode.getSettingsByPowerMode()

    override fun visit(connectivityScanSettings: ConnectivityScanSettings) =
            connectivityScanSettings.powerMode.getSettingsByPowerMode()

    /**
     * Example: BALANCED yields SCAN_MODE_BALANCED with reportDelay 1, while LOW_LATENCY yields
     * SCAN_MODE_LOW_LATENCY with reportDelay 0.
     */
    private fun EstimoteScanSettings.ScanPowerMode.getSettingsByPowerMode(): ScanSettings =
            when (this) {
                EstimoteScanSettings.ScanPowerMode.LOW_POWER ->
                    ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).setReportDelay(1).build()
                EstimoteScanSettings.ScanPowerMode.BALANCED ->
                    ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setReportDelay(1).build()
                // LOW_LATENCY is the one mode left at 0, so its results arrive one by one as with
                // the default transformer; raising this value would move it onto the batched path.
                EstimoteScanSettings.ScanPowerMode.LOW_LATENCY ->
                    ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0).build()
            }
}
