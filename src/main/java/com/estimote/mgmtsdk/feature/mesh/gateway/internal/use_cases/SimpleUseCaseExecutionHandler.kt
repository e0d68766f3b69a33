/*
 * Wraps any callback as a use-case handler whose stop just runs that callback.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal class SimpleUseCaseExecutionHandler (
        private val onStopAction: () -> Unit
) : GatewayUseCase.UseCaseExecutionHandler {

    override fun stop() {
        onStopAction.invoke()
    }

}
