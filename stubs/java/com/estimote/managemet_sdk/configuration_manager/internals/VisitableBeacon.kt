// Stands in for the management SDK's scanned device that sync use cases visit.
package com.estimote.managemet_sdk.configuration_manager.internals

import com.estimote.coresdk.recognition.packets.ConfigurableDevice

internal class VisitableBeacon(val configurableDevice: ConfigurableDevice) {
    fun <T> accept(useCase: SyncableDeviceVisitorUseCase<T>): T = useCase.visit(this)
}
