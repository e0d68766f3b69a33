// Stands in for the mesh gateway's use case that stores scanned mesh settings versions and confirms them to the cloud.
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal class ConfirmMeshSettingsToCloudUseCase(
    private val scanForMeshPacketsUseCase: ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
    private val confirmSettingsVersionUseCase: ConfirmSettingsVersionBasedOnScannedConnectivityPackets
) : GatewayUseCase {
    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        val scanHandler = scanForMeshPacketsUseCase.execute()
        val confirmHandler = confirmSettingsVersionUseCase.execute()
        return SimpleUseCaseExecutionHandler {
            scanHandler.stop()
            confirmHandler.stop()
        }
    }
}
