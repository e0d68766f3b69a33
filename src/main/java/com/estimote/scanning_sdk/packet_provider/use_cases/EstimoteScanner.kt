/*
 * Starts a scan with the given settings and emits its results on an RxJava Observable, which the
 * use cases then filter and parse.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

import io.reactivex.Observable

interface EstimoteScanner {
    fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult>
}
