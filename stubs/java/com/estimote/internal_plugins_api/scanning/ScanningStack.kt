// Stands in for the scanning plug-in API's discovery of configurable devices.
package com.estimote.internal_plugins_api.scanning

import io.reactivex.Single

interface ScanningStack {
    fun discoveryConfigurableDevices(): Single<Collection<EstimoteConnectivity>>
}
