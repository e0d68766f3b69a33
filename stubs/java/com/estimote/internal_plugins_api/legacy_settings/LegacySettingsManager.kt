// Stands in for the plug-in API's writer of cloud settings to a connected device.
package com.estimote.internal_plugins_api.legacy_settings

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import io.reactivex.Completable
import io.reactivex.Single

interface LegacySettingsManager {
    fun saveMeshMessageToDevice(message: CloudMeshMessage): Single<CloudMeshMessage>
    fun saveCommand(command: String): Completable
}
