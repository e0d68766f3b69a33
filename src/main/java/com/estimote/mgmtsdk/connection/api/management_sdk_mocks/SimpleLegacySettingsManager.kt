/*
 * Writes mesh messages and commands to a connected device through the DeviceConnection and the
 * DevicePropertySaveHandler. A mesh message save runs as one chain: it reads the device's maximum
 * buffer size, fails if the message data is larger, saves the data, writes the new settings
 * version, and finally emits the original message. Each step starts only after the previous one
 * completes, so any error stops the remaining writes. Commands go to the first transformer that
 * accepts them, and commands no transformer accepts are only logged.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import android.util.Log
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.connection.protocol.packet.Packet
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.InvalidPropertiesFormatException

internal class SimpleLegacySettingsManager(
    private val deviceConnection: DeviceConnection,
    private val devicePropertySaveHandler: DevicePropertySaveHandler,
    private val transformers: List<LegacySettingTransformer>
) : LegacySettingsManager {

    /**
     * Example: if the device reports a buffer of 100 bytes and the message holds 120, the chain
     * errors before any data or version is written.
     */
    override fun saveMeshMessageToDevice(message: CloudMeshMessage): Single<CloudMeshMessage> =
        givenDeviceMaxMessageCapacity().isBigEnoughToHoldMeshMessage(message.data)
            .saveMeshMessageToDevice(rawMessageData = message.data)
            .bumpMeshSettingsVersion(settingsVersion = message.settingsVersion)
            .emitCloudMeshMessage(messageBody = message)

    override fun saveCommand(command: String): Completable {
        // Transformers are tried in list order, so when several accept the same command, the
        // earliest one decides the property and bytes.
        return transformers.firstOrNull { it.canHandle(command) }?.run {
            devicePropertySaveHandler.save(propertyId, toBytes(command))
        } ?: run {
            Log.w("EstimoteSDK", "Cannot save command: $command")
            // An unmatched command completes normally, so callers see success even though nothing
            // is written to the device.
            Completable.complete()
        }
    }

    /**
     * The property's bytes are read as a little-endian signed short, so bytes 0x10 0x00 give 16.
     */
    private fun givenDeviceMaxMessageCapacity(): Single<Short> =
        Single.create { emitter ->
            deviceConnection.readProperty(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_MAX_SIZE, object : Protocol.ReadCallback {
                override fun onSuccess(data: ByteArray?) {
                    emitter.onSuccess(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).short)
                }

                override fun onFailure(exception: DeviceConnectionException?) {
                    emitter.onError(exception ?: UnknownError("Unknown error occurred"))
                }
            })
        }

    private fun Single<Short>.isBigEnoughToHoldMeshMessage(meshMessage: ByteArray): Completable =
        flatMapCompletable { maxBufferSize ->
            Completable.create {
                // A message exactly as large as the buffer passes, so a 64-byte message fits a
                // 64-byte buffer.
                if (maxBufferSize < meshMessage.size) {
                    // RxJava turns an exception thrown inside Completable.create into an onError
                    // for the subscriber.
                    throw InvalidPropertiesFormatException("There is on enough space on target device")
                }
                it.onComplete()
            }
        }

    /**
     * andThen subscribes to the save only after the capacity check completes, so no data is sent
     * when the message is too big.
     */
    private fun Completable.saveMeshMessageToDevice(rawMessageData: ByteArray): Completable =
        andThen(devicePropertySaveHandler.save(DevicePropertyIds.REG_ID_MESH_MSG_BUFF_DATA, rawMessageData))

    private fun Completable.bumpMeshSettingsVersion(settingsVersion: Long): Completable =
        andThen(
            CompletableSource { emitter ->
                deviceConnection.writeProperty(DevicePropertyIds.MESH_SETTINGS_VERSION, newMeshSettingsVersionBytes(settingsVersion), object : Protocol.WriteCallback {
                    // Completes for any reported set of statuses, unlike the chunked data save,
                    // which inspects them.
                    override fun onSuccess(chunkStatuses: Set<Packet.StatusType>) {
                        emitter.onComplete()
                    }

                    override fun onFailure(exception: DeviceConnectionException) {
                        emitter.onError(exception)
                    }
                })
            }
        )

    private fun Completable.emitCloudMeshMessage(messageBody: CloudMeshMessage): Single<CloudMeshMessage> =
        toSingle { messageBody }

    /**
     * Only the low 32 bits of the version are kept and written little-endian, so version 5 becomes
     * bytes 05 00 00 00.
     */
    private fun newMeshSettingsVersionBytes(settingsVersion: Long): ByteArray =
        ByteBuffer.allocate(Int.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(settingsVersion.toInt()).array()
}
