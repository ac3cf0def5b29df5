/*
 * Contract for parsing one reader response and reporting its outcome through the delegate.
 */
package com.sollavia.sdk.feature.parser

import com.sollavia.sdk.core.responses.TelmerexResponseDelegate

interface TelmerexResponse {
    fun handleResponse(byteArray: ByteArray, delegate: TelmerexResponseDelegate)
}
