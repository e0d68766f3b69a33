/*
 * Declares a parser that fulfils the EstimoteScanResultParser contract, turning one
 * EstimoteScanResult into an EddystoneUrl value.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import com.estimote.internal_plugins_api.scanning.EddystoneUrl
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser

class EddystoneUrlParser : EstimoteScanResultParser<EddystoneUrl> {

    override fun parse(result: EstimoteScanResult): EddystoneUrl {
        TODO("not implemented") // TODO we need to parse the result
    }

}
