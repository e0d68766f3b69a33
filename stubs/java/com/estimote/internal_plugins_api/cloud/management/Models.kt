// Stands in for the cloud plug-in API's management models (device ids, commands, mesh data).
package com.estimote.internal_plugins_api.cloud.management

data class CloudDeviceId(val id: String)

data class CloudCommands(val commands: List<String>)

data class CloudMeshConfig(val meshId: Long, val deviceIds: List<String>)

class CloudMeshMessage(val data: ByteArray, val settingsVersion: Long)

data class CloudMeshSettingsVersion(val settingsVersion: Int)

data class MeshScanReport(val settingsVersion: Int, val timestamp: Long, val data: List<String>)

data class MeshSettingsConfirmationRequest(val deviceId: String, val settingsVersion: Int)
