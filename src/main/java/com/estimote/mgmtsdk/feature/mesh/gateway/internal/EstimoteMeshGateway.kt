/*
 * Starts four use cases in turn: cloud-to-mesh sync on request, confirming mesh settings to the
 * cloud, reading mesh reports and executing mesh commands. It joins their four handlers into one
 * MeshGatewayHandler whose stop stops each of them.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.GatewayUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase

internal class EstimoteMeshGateway(
        private val synchroniseDataFromCloudToMeshesOnSyncRequestUseCase: SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase,
        private val confirmMeshSettingsToCloudUseCase: ConfirmMeshSettingsToCloudUseCase,
        private val readMeshReportUseCase: ReadMeshReportUseCase,
        private val executeMeshCommandUseCase: ExecuteMeshCommandUseCase
) {
    /**
     * Each call runs every use case again and returns a new handler that covers only the handlers
     * from that call.
     */
    fun start(): MeshGateway.MeshGatewayHandler {
        // The handlers are kept in locals so the returned object can stop exactly these runs.
        val syncDataFromCloudToMeshHandler = this.synchroniseDataFromCloudToMeshesOnSyncRequestUseCase.execute()
        val confirmMeshMessageHandler = this.confirmMeshSettingsToCloudUseCase.execute()
        val readReportHandler = this.readMeshReportUseCase.execute()
        val executeMeshCommandHandler = this.executeMeshCommandUseCase.execute()

        return object : MeshGateway.MeshGatewayHandler {
            // Stops run in start order; if one stop throws, the stops after it are not reached.
            override fun stop() {
                syncDataFromCloudToMeshHandler.stop()
                confirmMeshMessageHandler.stop()
                readReportHandler.stop()
                executeMeshCommandHandler.stop()
            }
        }
    }
}
