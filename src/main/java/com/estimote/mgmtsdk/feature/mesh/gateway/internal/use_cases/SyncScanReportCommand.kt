/*
 * Same fields as the buffer-sync command, but a separate type for scan reports.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal data class SyncScanReportCommand(
        override val meshId: Long,
        override val settingsVersion: Int,
        override val deviceIds: List<String>
) : MeshCommand
