/*
 * Lets any settings object hand itself to a visitor and return its result.
 */
package com.estimote.scanning_sdk.settings

interface VisitableScanSettings {
    fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>): T
}
