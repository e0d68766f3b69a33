/*
 * Wraps a one-argument Kotlin function as an RxJava Consumer, passing it each value and ignoring
 * its result.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import io.reactivex.functions.Consumer

internal class ReadMeshReportConsumerAdapter<T : Any>(private val function: (T) -> Any) : Consumer<T> {
    override fun accept(value: T) {
        function(value)
    }
}
