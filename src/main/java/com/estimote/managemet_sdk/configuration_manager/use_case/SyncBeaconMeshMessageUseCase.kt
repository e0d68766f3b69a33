/*
 * Pulls the mesh message the cloud holds for a beacon, writes it to the beacon through the legacy
 * settings manager, posts the updated settings version to the cloud, and then hands the message to
 * the cloud's mesh buffer. The steps form one Rx chain built in onFirmwareVersionSupported, and
 * each emitted message passes through every stage in turn. Any failing stage ends the resulting
 * Completable with that error.
 */
package com.estimote.managemet_sdk.configuration_manager.use_case

import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.managemet_sdk.configuration_manager.internals.SyncableDeviceVisitorUseCase
import com.estimote.managemet_sdk.configuration_manager.internals.VisitableBeacon

import io.reactivex.Completable
import io.reactivex.Observable

internal class SyncBeaconMeshMessageUseCase(
    private val managementCloud: ManagementCloud,
    private val legacySettingsManager: LegacySettingsManager
) : SyncableDeviceVisitorUseCase<Completable>() {

    override fun useCaseMinFirmwareVersion() = "4.13.0"

    /**
     * Nothing is fetched or written on this path, and the returned Completable finishes at once.
     */
    override fun onFirmwareVersionNotSupported(): Completable = Completable.complete()

    override fun onFirmwareVersionSupported(device: VisitableBeacon): Completable {
        // If the cloud emits no message, the chain completes without writing to the device or
        // calling the cloud again.
        return whenCloudMeshMessageIsObtained(device)
            .saveItToTheDevice()
            .postUpdatedSettingsVersionToCloud(device)
            .andConfirmCommandsArePushedToMesh()
    }

    private fun whenCloudMeshMessageIsObtained(device: VisitableBeacon) =
        managementCloud.getMeshMessageForDevice(CloudDeviceId(device.configurableDevice.deviceId.toHexString()))

    /**
     * The next stage receives the CloudMeshMessage emitted by the save's Single, so the settings
     * version is posted only after the write to the device succeeds.
     */
    private fun Observable<CloudMeshMessage>.saveItToTheDevice() =
        flatMapSingle { cloudMeshMessage ->
            legacySettingsManager.saveMeshMessageToDevice(cloudMeshMessage)
        }

    private fun Observable<CloudMeshMessage>.postUpdatedSettingsVersionToCloud(device: VisitableBeacon) =
        flatMap { cloudMeshMessage ->
            managementCloud.updateSettingsVersion(
                device.configurableDevice.deviceId.toHexString(),
                cloudMeshMessage
            )
        }

    /**
     * The Completable finishes only after every buffer push for every message has completed.
     */
    private fun Observable<CloudMeshMessage>.andConfirmCommandsArePushedToMesh() =
        flatMapCompletable { cloudMeshMessage ->
            managementCloud.putMeshMessageBuffer(cloudMeshMessage)
        }

    private fun Observable<ManagementCloud.RequestStatus>.finishUseCase() = flatMapCompletable {
        Completable.complete()
    }
}
