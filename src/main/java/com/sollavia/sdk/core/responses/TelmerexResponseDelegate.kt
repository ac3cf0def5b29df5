package com.sollavia.sdk.core.responses

import com.sollavia.sdk.feature.parser.LCMessageParserHelperResult

/**
 * Receives the one result that a response parser gives for each message.
 */
interface TelmerexResponseDelegate {
    fun onTelmerexResponse(response: LCMessageParserHelperResult)
}
