/*
 * Scope annotation: bindings marked with it exist once per MeshGatewayComponent.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
internal annotation class MeshGatewayScope
