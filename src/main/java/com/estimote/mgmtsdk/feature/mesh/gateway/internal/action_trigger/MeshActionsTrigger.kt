/*
 * Declares a source of requests to sync the mesh buffer; the sealed request class has one subtype.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger

import io.reactivex.Observable

interface MeshActionsTrigger {

    sealed class MeshActionsTriggerRequest {
        class SyncMeshBufferRequest : MeshActionsTriggerRequest()
    }

    fun onSyncMeshBufferRequest(): Observable<MeshActionsTriggerRequest.SyncMeshBufferRequest>
}
