/*
 * Fixed gateway settings: a 30-second mesh buffer sync interval, a 40-second device scan timeout
 * and three cloud-to-mesh push retries.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway

import java.util.concurrent.TimeUnit

object MeshGatewayConfiguration {
    val syncMeshBufferTimeIntervalValue: Long = 30
    val syncMeshBufferTimeIntervalUnit: TimeUnit = TimeUnit.SECONDS
    val configurableDevicesScanTimeoutValue: Long = 40
    val configurableDevicesScanTimeoutUnit: TimeUnit = TimeUnit.SECONDS
    val pushMessageBufferFromCloudToMeshRetryCount: Int = 3
}
