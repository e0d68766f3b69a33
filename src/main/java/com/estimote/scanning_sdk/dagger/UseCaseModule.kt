/*
 * Wires the BLE packet scanning pipeline into a Dagger graph. One Timer feeds one
 * RssiSmootherExpirationCacheFactory. Each of six scan use cases is then built from the injected
 * EstimoteScanner, a recognizer and parser for its packet format, and an RSSI smoother cache taken
 * from that factory. Every provider carries @EstimoteScanningSdkScope, so within one component
 * each object is built once and reused, and all use cases share the same scanner and factory.
 * Recognizers and parsers are created inline, so each belongs to its own use case and cannot be
 * injected elsewhere.
 */
package com.estimote.scanning_sdk.dagger

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.parsers.EddystoneUidParser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteConnectivityParser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteLocationV1Parser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteMeshParser
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteNearableParser
import com.estimote.scanning_sdk.packet_provider.parsers.IBeaconParser
import com.estimote.scanning_sdk.packet_provider.recognizers.EddystoneUidRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteConnectivityRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteLocationV1Recognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteMeshRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.EstimoteNearableRecognizer
import com.estimote.scanning_sdk.packet_provider.recognizers.IBeaconRecognizer
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.AndroidTimer
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.Timer
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase

import dagger.Module
import dagger.Provides

@Module
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class UseCaseModule {

    /**
     * Scoped, so a single AndroidTimer backs the smoother cache factory in this component; the
     * factory gets it through Dagger rather than constructing its own.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideTimer(): Timer {
        return AndroidTimer()
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideRssiExpirationCacheFactory(timer: Timer): RssiSmootherExpirationCacheFactory {
        // The factory keeps the shared timer, and each use-case provider below calls create() on
        // it once to obtain the cache handed to that use case.
        return RssiSmootherExpirationCacheFactory(timer)
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideIBeaconScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): IBeaconScanUseCase {
        // Arguments are always scanner, recognizer, parser, smoother cache, and every packet type
        // below repeats this shape, so adding a format means pairing a matching recognizer and
        // parser with another create() call.
        return IBeaconScanUseCase(
            estimoteScanner,
            IBeaconRecognizer(),
            IBeaconParser(),
            rssiSmootherExpirationCacheFactory.create()
        )
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideEddystoneUidScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EddystoneUidScanUseCase {
        return EddystoneUidScanUseCase(
            estimoteScanner,
            EddystoneUidRecognizer(),
            EddystoneUidParser(),
            rssiSmootherExpirationCacheFactory.create()
        )
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteLocationScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteLocationScanUseCase {
        // The location use case is paired with the V1 recognizer and parser, so the packets it
        // yields are those the V1 recognizer accepts and the V1 parser decodes.
        return EstimoteLocationScanUseCase(
            estimoteScanner,
            EstimoteLocationV1Recognizer(),
            EstimoteLocationV1Parser(),
            rssiSmootherExpirationCacheFactory.create()
        )
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteMeshScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteMeshScanUseCase {
        return EstimoteMeshScanUseCase(
            estimoteScanner,
            EstimoteMeshRecognizer(),
            EstimoteMeshParser(),
            rssiSmootherExpirationCacheFactory.create()
        )
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteConnectivityScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteConnectivityScanUseCase {
        return EstimoteConnectivityScanUseCase(
            estimoteScanner,
            EstimoteConnectivityRecognizer(),
            EstimoteConnectivityParser(),
            rssiSmootherExpirationCacheFactory.create()
        )
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteNearableScanUseCase(
        estimoteScanner: EstimoteScanner,
        rssiSmootherExpirationCacheFactory: RssiSmootherExpirationCacheFactory
    ): EstimoteNearableScanUseCase {
        return EstimoteNearableScanUseCase(
            estimoteScanner,
            EstimoteNearableRecognizer(),
            EstimoteNearableParser(),
            rssiSmootherExpirationCacheFactory.create()
        )
    }

}
