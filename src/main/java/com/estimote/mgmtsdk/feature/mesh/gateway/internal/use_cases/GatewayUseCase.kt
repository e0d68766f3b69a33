/*
 * Gateway tasks start with execute and end through the returned handler's stop.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal interface GatewayUseCase {

    fun execute(): UseCaseExecutionHandler

    interface UseCaseExecutionHandler {
        fun stop()
    }
}
