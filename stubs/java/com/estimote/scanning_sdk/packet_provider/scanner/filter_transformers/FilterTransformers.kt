// Stands in for the scanning SDK's hardware scan filter builders; the scanner here scans unfiltered and the recognizers sort the results.
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

/**
 * This class and ServicesUuidConfig are empty here, so none of the transformers below can build a
 * filter; each only holds what its constructor is given.
 */
class HardwareFilterBuilderFactory

class ServicesUuidConfig

class ToIBeaconFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory)

class ToEddystoneFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory, val servicesUuidConfig: ServicesUuidConfig)

class ToEstimoteTelemetryFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory, val servicesUuidConfig: ServicesUuidConfig)

class ToEstimoteLocationFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory, val servicesUuidConfig: ServicesUuidConfig)

class ToEstimoteMeshFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory, val servicesUuidConfig: ServicesUuidConfig)

class ToMirrorFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory, val servicesUuidConfig: ServicesUuidConfig)

class ToUwbFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory, val servicesUuidConfig: ServicesUuidConfig)

class ToNearableFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory, val servicesUuidConfig: ServicesUuidConfig)

class ToConfigurableDeviceFilterTransformer(val hardwareFilterBuilderFactory: HardwareFilterBuilderFactory, val servicesUuidConfig: ServicesUuidConfig)

class DefaultScanFiltersTransformer(
    val toIBeaconFilterTransformer: ToIBeaconFilterTransformer,
    val toEddystoneFilterTransformer: ToEddystoneFilterTransformer,
    val toEstimoteTelemetryFilterTransformer: ToEstimoteTelemetryFilterTransformer,
    val toEstimoteLocationScanFilterTransformer: ToEstimoteLocationFilterTransformer,
    val toEstimoteMeshFilterTransformer: ToEstimoteMeshFilterTransformer,
    val toMirrorFilterTransformer: ToMirrorFilterTransformer,
    val toUwbFilterTransformer: ToUwbFilterTransformer,
    val toNearableFilterTransformer: ToNearableFilterTransformer,
    val toConfigurableDeviceFilterTransformer: ToConfigurableDeviceFilterTransformer
)
