/*
 * Immutable command holding a mesh id, settings version and device id list for buffer syncing.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal data class SyncMeshMessageBufferCommand(
        override val meshId: Long,
        override val settingsVersion: Int,
        override val deviceIds: List<String>
) : MeshCommand
