// Stands in for the cloud plug-in API's description of the calling SDK.
package com.estimote.internal_plugins_api.cloud

data class CloudSdkInfo(val sdkVersion: String, val sdkName: String, val osVersion: String)
