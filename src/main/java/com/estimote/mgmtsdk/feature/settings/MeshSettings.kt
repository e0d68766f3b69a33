/*
 * Reads the nearables scan report from a connected device one chunk at a time, issuing each read
 * only after the previous one succeeds. The public entry starts with an empty list. Each non-empty
 * reply is appended and triggers another read of the same property, and a null or empty reply ends
 * the loop and delivers the list. A failed read reports only the error and drops the chunks
 * gathered so far.
 */
package com.estimote.mgmtsdk.feature.settings

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds

class MeshSettings internal constructor(private val builder: DeviceSettingBuilder) {

    interface NearablesScanReportCallback {
        fun onSuccess(data: List<ByteArray>)
        fun onError(cause: Throwable)
    }

    fun readNearablesScanReport(callback: NearablesScanReportCallback) {
        readReport(callback, listOf())
    }

    // Keeps reading report chunks until the device returns an empty one, then delivers all collected chunks.
    private fun readReport(callback: NearablesScanReportCallback, accumulatedData: List<ByteArray>) {
        builder.connection.get()
                .readProperty(DevicePropertyIds.MESH_REPPORT_DATA, object : Protocol.ReadCallback {

                    override fun onSuccess(data: ByteArray?) {
                        if (newDataAreAvailable(data)) {
                            tryToLoadNextChunk(callback, accumulatedData, data!!)
                        } else {
                            callback.onSuccess(accumulatedData)
                        }
                    }

                    override fun onFailure(exception: DeviceConnectionException) {
                        callback.onError(exception)
                    }
                })
    }

    private fun tryToLoadNextChunk(callback: NearablesScanReportCallback, accumulatedData: List<ByteArray>, data: ByteArray) {
        // A new list is built rather than mutated, so each queued read carries its own snapshot;
        // after two chunks, for example, the third read carries a two-element list.
        readReport(callback, accumulatedData + listOf(data))
    }

    private fun newDataAreAvailable(data: ByteArray?) =
            data != null && data.isNotEmpty()
}
