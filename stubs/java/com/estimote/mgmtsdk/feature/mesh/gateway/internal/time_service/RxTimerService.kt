// Stands in for the mesh gateway's timer: ticks at the configured sync interval.
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import io.reactivex.Observable

class RxTimerService(private val configuration: MeshGatewayConfiguration) : TimerService {
    override fun onSyncMeshBufferTimerTick(): Observable<Long> =
        Observable.interval(configuration.syncMeshBufferTimeIntervalValue, configuration.syncMeshBufferTimeIntervalUnit)
}
