/*
 * Fetches the command strings the cloud holds for a beacon, writes each one to the device through
 * the legacy settings manager, and confirms each written command back to the cloud. The cloud
 * reply is flattened into single commands, so each command takes its own save-then-confirm path.
 * The resulting Completable finishes when every confirmation finishes, or fails on the first
 * error.
 */
package com.estimote.managemet_sdk.configuration_manager.use_case

import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.managemet_sdk.configuration_manager.internals.SyncableDeviceVisitorUseCase
import com.estimote.managemet_sdk.configuration_manager.internals.VisitableBeacon

import io.reactivex.Completable
import io.reactivex.Observable

internal class SyncCommandsToTheDeviceUseCase(
    private val managementCloud: ManagementCloud,
    private val legacySettingsManager: LegacySettingsManager
) : SyncableDeviceVisitorUseCase<Completable>() {

    override fun useCaseMinFirmwareVersion() = "4.13.0"

    override fun onFirmwareVersionNotSupported() = Completable.complete()

    override fun onFirmwareVersionSupported(device: VisitableBeacon) =
        whenCommandsAreObtained(device)
            .thenSaveEachOfThemInToDevice()
            .andConfirmThemForThisDevice(device)

    private fun whenCommandsAreObtained(device: VisitableBeacon) =
        managementCloud.getCommandsForDevice(CloudDeviceId(device.configurableDevice.deviceId.toHexString()))
            .map {
                it.commands
            }
            .flatMapIterable {
                it
            }

    private fun Observable<String>.thenSaveEachOfThemInToDevice() =
        flatMapSingle { command ->
            legacySettingsManager.saveCommand(command).toSingle { command }
        }

    private fun Observable<String>.andConfirmThemForThisDevice(device: VisitableBeacon) =
        flatMapCompletable { command ->
            managementCloud.confirmCommands(
                CloudDeviceId(device.configurableDevice.deviceId.toHexString()),
                CloudCommands(listOf(command))
            )
        }
}
