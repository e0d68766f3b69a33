/*
 * Ends one scan request: stop disposes the Rx subscription that feeds that request's callbacks.
 */
package com.estimote.scanning_sdk.api.use_cases

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import io.reactivex.disposables.Disposable

internal class RxScanHandler(private val disposable: Disposable) : BluetoothScanner.ScanHandler {
    override fun stop() = disposable.dispose()
}
