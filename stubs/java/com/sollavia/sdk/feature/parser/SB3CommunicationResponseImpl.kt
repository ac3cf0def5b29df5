package com.sollavia.sdk.feature.parser

import com.sollavia.sdk.core.extensions.toHex
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.TelmerexResponseDelegate
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.error.AccessError

/**
 * Stand-in for the SDK's parser of SB3 system responses (messages that start with 0x05).
 * The layout of those audit-log responses is not known here, so each one
 * is logged and reported as an unknown audit-log response.
 */
class SB3CommunicationResponseImpl(private val logsRepository: LogsRepository) : TelmerexResponse {

    override fun handleResponse(byteArray: ByteArray, delegate: TelmerexResponseDelegate) {
        logsRepository.saveInfoLog(
            ComponentType.PERIPHERAL,
            LogType.WARNING,
            "peripheralCommunication",
            mapOf("status" to "sb3ResponseUnknown", "data" to byteArray.toHex()),
            Direction.INPUT
        )
        delegate.onTelmerexResponse(
            LCMessageParserHelperResult.Error(AccessError(AccessError.ErrorType.AUDIT_LOG_RESPONSE_UNKWNOWN), false)
        )
    }
}
