/*
 * Dagger component that injects a MeshGateway from MeshGatewayModule's scoped bindings.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway
import dagger.Component

@MeshGatewayScope
@Component(
        modules = [MeshGatewayModule::class])
interface MeshGatewayComponent {

    fun inject(meshGateway: MeshGateway)
}
