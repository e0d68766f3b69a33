// Stands in for the cloud plug-in's management cloud: the Estimote Cloud can't be had, so it holds nothing for any device.
package com.estimote.cloud_plugin.management

import android.content.Context
import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The context, configuration, SDK info and credentials are stored but never read, so no
 * credentials reach the Estimote Cloud. The real factory's cloud client uses them to talk to that
 * service.
 */
class ManagementCloudFactory(
    private val applicationContext: Context,
    private val configuration: CloudManagerConfiguration,
    private val sdkInfo: CloudSdkInfo,
    private val credentials: CloudCredentials
) {
    fun create(): ManagementCloud = object : ManagementCloud {
        override fun getCommandsForDevice(deviceId: CloudDeviceId) = Observable.just(CloudCommands(emptyList()))
        override fun confirmCommands(deviceId: CloudDeviceId, commands: CloudCommands) = Completable.complete()
        override fun getMeshMessageForDevice(deviceId: CloudDeviceId) = Observable.empty<CloudMeshMessage>()
        override fun updateSettingsVersion(deviceId: String, message: CloudMeshMessage) = Observable.just(message)
        override fun putMeshMessageBuffer(message: CloudMeshMessage) = Completable.complete()
        override fun getMeshesList() = Observable.just(emptyList<CloudMeshConfig>())
        override fun getMeshSettingsVersion(meshId: Long) = Observable.empty<CloudMeshSettingsVersion>()
        override fun confirmMeshSettings(settingsConfirmationRequests: List<MeshSettingsConfirmationRequest>) =
            Observable.just(ManagementCloud.RequestStatus.SUCCESS)
        override fun sendMeshScanReport(scanReport: MeshScanReport) = Observable.just(ManagementCloud.RequestStatus.SUCCESS)
    }
}
