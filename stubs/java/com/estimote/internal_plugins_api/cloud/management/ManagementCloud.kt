// Stands in for the cloud plug-in API's management cloud (commands, mesh settings, scan reports).
package com.estimote.internal_plugins_api.cloud.management

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Cloud calls for one device's commands and mesh messages, and for mesh-wide settings and scan
 * reports.
 */
interface ManagementCloud {
    fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands>
    fun confirmCommands(deviceId: CloudDeviceId, commands: CloudCommands): Completable
    fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage>
    fun updateSettingsVersion(deviceId: String, message: CloudMeshMessage): Observable<CloudMeshMessage>
    fun putMeshMessageBuffer(message: CloudMeshMessage): Completable
    fun getMeshesList(): Observable<List<CloudMeshConfig>>
    fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion>
    fun confirmMeshSettings(settingsConfirmationRequests: List<MeshSettingsConfirmationRequest>): Observable<RequestStatus>
    fun sendMeshScanReport(scanReport: MeshScanReport): Observable<RequestStatus>

    enum class RequestStatus { SUCCESS, FAILURE }
}
