// Stands in for the cloud plug-in API's application credentials.
package com.estimote.internal_plugins_api.cloud

interface CloudCredentials {
    val appId: String
    val appToken: String
}
