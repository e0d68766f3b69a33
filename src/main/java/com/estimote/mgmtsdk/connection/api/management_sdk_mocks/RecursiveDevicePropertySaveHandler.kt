package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.Packet
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import java.util.Arrays
import javax.inject.Inject

/**
 * Writes a property value as consecutive chunks of at most MAX_SINGLE_WRITE_SIZE bytes, sending
 * each next chunk only after the device accepted the previous one.
 */
internal class RecursiveDevicePropertySaveHandler @Inject constructor(private val deviceConnection: DeviceConnection) :
    DevicePropertySaveHandler {

    // largest number of bytes sent to the device in a single write
    private val MAX_SINGLE_WRITE_SIZE = 64

    override fun save(propertyId: PropertyId<out Any>, data: ByteArray): Completable =
        Completable.create { saveData(propertyId, data, 0, it) }

    private fun saveData(propertyId: PropertyId<out Any>, messageData: ByteArray, startPosition: Int, emitter: CompletableEmitter) {
        // Example: 150 bytes are written as 64, 64 and 22 bytes at offsets 0, 64 and 128.
        val toSaveBytesCount = numberOfBytesToBySavedInSingleWrite(messageData, startPosition)
        if (toSaveBytesCount > 0) {
            writeDataToDevice(propertyId, messageData, startPosition, toSaveBytesCount, emitter)
        }
    }

    private fun writeDataToDevice(propertyId: PropertyId<out Any>, messageData: ByteArray, startPosition: Int, toSaveBytesCount: Int, emitter: CompletableEmitter) {
        deviceConnection.writeProperty(propertyId, Arrays.copyOfRange(messageData, startPosition, startPosition + toSaveBytesCount), object : Protocol.WriteCallback {
            override fun onSuccess(chunkStatuses: Set<Packet.StatusType>) {
                // The next chunk is written from inside this callback, so writes never overlap.
                // The device must answer ESTI_ERR_WAITING_FOR_MORE for every chunk but the last.
                if (chunkStatuses.contains(Packet.StatusType.ESTI_ERR_WAITING_FOR_MORE) && startPosition + toSaveBytesCount < messageData.size) {
                    // proceed sending if ESTI_ERR_WAITING_FOR_MORE is of devices concern while there are still bytes to be sent
                    saveData(propertyId, messageData, startPosition + toSaveBytesCount, emitter)
                } else if (chunkStatuses.contains(Packet.StatusType.ESTI_ERR_WAITING_FOR_MORE) && startPosition + toSaveBytesCount >= messageData.size) {
                    // invalid status - there cant be more data to be sent while there is no more data on clients side
                    emitter.onError(DeviceConnectionException("Got ESTI_ERR_WAITING_FOR_MORE status but all bytes already sent"))
                } else if (chunkStatuses.contains(Packet.StatusType.NO_ERRORS) && startPosition + toSaveBytesCount >= messageData.size) {
                    // success - all data have been sent and statuses looks good
                    emitter.onComplete()
                } else {
                    // invalid status - received other status provided by devices while there are still some bytes left to be sent
                    emitter.onError(DeviceConnectionException("Looks like device do not want more data while there are still some to be sent"))
                }
            }

            override fun onFailure(exception: DeviceConnectionException) {
                emitter.onError(exception)
            }
        })
    }

    private fun numberOfBytesToBySavedInSingleWrite(messageData: ByteArray, startPosition: Int) =
        if (totalBytesLeftToBeSavedExceedsMaxSingleWriteSize(messageData, startPosition)) MAX_SINGLE_WRITE_SIZE else totalBytesLeftToBySaved(messageData, startPosition)

    /**
     * With exactly 64 bytes left, both branches give the same 64-byte write.
     */
    private fun totalBytesLeftToBeSavedExceedsMaxSingleWriteSize(messageData: ByteArray, startPosition: Int) =
        totalBytesLeftToBySaved(messageData, startPosition) >= MAX_SINGLE_WRITE_SIZE

    private fun totalBytesLeftToBySaved(messageData: ByteArray, startPosition: Int) =
        messageData.size - startPosition
}
