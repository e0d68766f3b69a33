// Stands in for the mesh gateway's source of periodic sync ticks.
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service

import io.reactivex.Observable

interface TimerService {
    fun onSyncMeshBufferTimerTick(): Observable<Long>
}
