/*
 * Chooses an EstimoteScanner implementation from the Android API level and a manufacturer string.
 * Only API levels from Lollipop through O get a PostLollipopEstimoteScanner over the given
 * BluetoothLeScanner; every other level gets a scanner that emits nothing. Within that range the
 * manufacturer check picks between two settings transformers, while both variants get a freshly
 * built set of filter transformers, one per packet type.
 */
package com.estimote.scanning_sdk.packet_provider.scanner

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.DefaultScanFiltersTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.HardwareFilterBuilderFactory
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ServicesUuidConfig
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToConfigurableDeviceFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToEddystoneFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToEstimoteLocationFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToEstimoteMeshFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToEstimoteTelemetryFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToIBeaconFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToMirrorFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToNearableFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToUwbFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.DefaultScanSettingsTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.SamsungScanSettingsTransformer
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner

internal class EstimoteScannerFactory(
    private val bluetoothLeScanner: BluetoothLeScanner

) : ScannerFactory {

    companion object {
        /**
         * KitKat is API level 19, matched exactly; level 20 falls through to the else branch.
         */
        private const val ANDROID_KITKAT_API_LEVEL = Build.VERSION_CODES.KITKAT
    }

    override fun create(androidVersion: Int, manufacturerId: String): EstimoteScanner {
        // androidVersion is compared as an API level number against Build.VERSION_CODES constants.
        return when (androidVersion) {
            ANDROID_KITKAT_API_LEVEL -> {
                DummyEstimoteScanner()
            }
            in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.O -> {
                createPostLollipopScanner(manufacturerId)
            }
            else -> DummyEstimoteScanner()
        }
    }

    private fun createPostLollipopScanner(
        manufacturerId: String
    ): EstimoteScanner {
        // The manufacturer string alone decides; the two results differ only in their settings
        // transformer.
        return when {
            manufacturerId.isSamsungDevice() -> createPostLollipopScannerForSamsungDevices()
            else -> createPostLollipopDefaultScanner()
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun createPostLollipopDefaultScanner(): PostLollipopEstimoteScanner {
        return PostLollipopEstimoteScanner(
            bluetoothLeScanner = bluetoothLeScanner,
            scanSettingsTransformer = DefaultScanSettingsTransformer(),
            scanFiltersTransformer = createDefaultScanFiltersTransformer()
        )
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun createPostLollipopScannerForSamsungDevices(): EstimoteScanner {
        return PostLollipopEstimoteScanner(
            bluetoothLeScanner = bluetoothLeScanner,
            scanSettingsTransformer = SamsungScanSettingsTransformer(),
            scanFiltersTransformer = createDefaultScanFiltersTransformer()
        )
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun createDefaultScanFiltersTransformer() = DefaultScanFiltersTransformer(
        toIBeaconFilterTransformer = ToIBeaconFilterTransformer(HardwareFilterBuilderFactory()),
        toEddystoneFilterTransformer = ToEddystoneFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
        toEstimoteTelemetryFilterTransformer = ToEstimoteTelemetryFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
        toEstimoteLocationScanFilterTransformer = ToEstimoteLocationFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
        toEstimoteMeshFilterTransformer = ToEstimoteMeshFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
        toMirrorFilterTransformer = ToMirrorFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
        toUwbFilterTransformer = ToUwbFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
        toNearableFilterTransformer = ToNearableFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
        toConfigurableDeviceFilterTransformer = ToConfigurableDeviceFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig())
    )

    /**
     * Matches the whole string ignoring case, so a differently capitalized value matches but any
     * longer string containing it does not.
     */
    private fun String.isSamsungDevice() = equals(other = "samsung", ignoreCase = true)
}
