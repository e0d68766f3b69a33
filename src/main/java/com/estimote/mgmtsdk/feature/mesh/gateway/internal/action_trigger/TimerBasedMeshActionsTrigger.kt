/*
 * Turns each tick of the timer's sync stream into a SyncMeshBufferRequest, so sync requests follow
 * the timer's schedule.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService
import io.reactivex.Observable

class TimerBasedMeshActionsTrigger(
        private val timer: TimerService
) : MeshActionsTrigger {

        override fun onSyncMeshBufferRequest(): Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest> {
        // Builds a new request on each tick; errors and completion from the timer pass through map
        // unchanged.
        return timer.onSyncMeshBufferTimerTick().map { MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest() }
    }
}
