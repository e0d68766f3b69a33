// Stands in for the cloud plug-in's app id and token pair.
package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials

data class EstimoteCloudCredentials(override val appId: String, override val appToken: String) : CloudCredentials
