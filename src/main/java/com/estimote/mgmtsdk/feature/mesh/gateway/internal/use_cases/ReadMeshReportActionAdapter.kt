/*
 * Wraps a Kotlin function as an RxJava Action, calling it and ignoring its result.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import io.reactivex.functions.Action

internal class ReadMeshReportActionAdapter<T : Any>(private val function: () -> T) : Action {
    override fun run() {
        function()
    }
}
