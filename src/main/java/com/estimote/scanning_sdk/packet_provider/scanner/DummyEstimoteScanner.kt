/*
 * Used when no platform scanner is built: its stream completes immediately, emitting no results
 * and no error.
 */
package com.estimote.scanning_sdk.packet_provider.scanner

import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

import io.reactivex.Observable

internal class DummyEstimoteScanner : EstimoteScanner {
    override fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult> {
        return Observable.empty<EstimoteScanResult>()
    }
}
