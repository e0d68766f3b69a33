// Stands in for the management SDK's sync use case that runs only on firmware at or above its minimum version.
package com.estimote.managemet_sdk.configuration_manager.internals

internal abstract class SyncableDeviceVisitorUseCase<T> {
    abstract fun useCaseMinFirmwareVersion(): String
    abstract fun onFirmwareVersionNotSupported(): T
    abstract fun onFirmwareVersionSupported(device: VisitableBeacon): T

    fun visit(device: VisitableBeacon): T =
        if (compareVersions(device.configurableDevice.appVersion, useCaseMinFirmwareVersion()) >= 0)
            onFirmwareVersionSupported(device)
        else onFirmwareVersionNotSupported()

    private fun compareVersions(a: String, b: String): Int {
        val left = a.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val right = b.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(left.size, right.size)) {
            val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}
