/*
 * Describes a mesh command: its mesh, target device ids and settings version.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal interface MeshCommand {
    val meshId: Long
    val deviceIds: List<String>
    val settingsVersion: Int
}
