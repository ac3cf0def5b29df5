/*
 * Takes one raw message from the peripheral, logs it as hex, and routes it by its leading bytes
 * either to one of two response parsers or straight back to the caller. Both parsers get a
 * TelmerexResponseDelegate built per call, which converts each LCMessageParserHelperResult into a
 * HandleMessageType. It hands that, with the same RfInterface, to the caller's
 * HandleMessageDelegate. A null message gets a warning log and a DATA_RECOVER_EMPTY error instead.
 * The class also names TELMEREX enums and builds a filtered, sorted MainKey list from NeonFile
 * entries.
 */
package com.sollavia.sdk.feature.parser

import com.sollavia.sdk.core.extensions.toHex
import com.sollavia.sdk.core.extensions.toMainKey
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.sollavia.sdk.core.responses.TelmerexResponseDelegate
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.HandleMessageType
import com.sollavia.sdk.domain.response.error.AccessError
import com.telmerex.mobile.sdk.api.types.AddressingMode
import com.telmerex.mobile.sdk.api.types.RfInterface
import com.telmerex.mobile.sdk.api.types.RfInterfaceState
import sdk.contract.NeonFile

class TelmerexParserImpl(
    private val logsRepository: LogsRepository,
    private val telmerexResponse: TelmerexResponse,
    private val sb3CommunicationResponseImpl: SB3CommunicationResponseImpl
) : TelmerexParser {
    override fun handleMessage(
        byteArray: ByteArray?,
        ri: RfInterface?,
        parserDelegate: HandleMessageDelegate
    ) {
        // Every non-null message, empty ones included, is logged before routing, so the info log
        // keeps the raw hex even when parsing later fails.
        if (byteArray != null) {
            logsRepository.saveInfoLog(
                ComponentType.PERIPHERAL,
                LogType.INFO,
                "peripheralCommunication",
                mapOf(
                    "status" to "handlerMessageData",
                    "data" to byteArray.toHex()
                ),
                Direction.INPUT
            )

            // Built per call so the ri of this message travels with whatever result the parser
            // reports; Success passes on only its status, dropping params and tapGo, and Error
            // drops tapGo.
            val telmerexResponseDelegate: TelmerexResponseDelegate = object : TelmerexResponseDelegate {
                override fun onTelmerexResponse(response: LCMessageParserHelperResult) {
                    when (response) {
                        is LCMessageParserHelperResult.Success -> {
                            parserDelegate.handleMessage(
                                HandleMessageType.AccessSuccess(
                                    response.status
                                ), ri
                            )
                        }
                        is LCMessageParserHelperResult.Progress -> {
                            parserDelegate.handleMessage(
                                HandleMessageType.Progress(
                                    response.progress,
                                    response.currentCount,
                                    response.totalCount
                                ), ri
                            )
                        }
                        is LCMessageParserHelperResult.Error -> {
                            parserDelegate.handleMessage(
                                HandleMessageType.Error(
                                    response.error
                                ), ri
                            )
                        }
                    }
                }
            }
            // This check must stay ahead of the 0x05 branch. A 4-byte message 0x01 0x11 never
            // reaches a response parser. Any other message, including an empty one, goes to
            // TelmerexResponse, which rejects anything under 5 bytes.
            if (byteArray.size == 4 && byteArray[0].toInt() == 0x01 && byteArray[1].toInt() == 0x11) {
                // The size check matters: a 5-byte message 0x01 0x11 0x00 0x00 0x01 falls through
                // to TelmerexResponse, which reads 0x11 (17) as the command type and reports
                // DOOR_RESPONSE_UNKNOWN.
                parserDelegate.handleMessage(
                    HandleMessageType.PeripheralAskApp, ri
                )
            } else if (byteArray.isNotEmpty() && byteArray[0].toInt() == 0x05) {
                // This is only for the SB3 SYSTEM response (SB3CommunicationResponse)
                sb3CommunicationResponseImpl.handleResponse(byteArray, telmerexResponseDelegate)
            } else {
                // This is only for TELMEREX READER response (TelmerexResponse)
                telmerexResponse.handleResponse(byteArray, telmerexResponseDelegate)
            }
        } else {
            logsRepository.saveInfoLog(
                ComponentType.PERIPHERAL,
                LogType.WARNING,
                "peripheralCommunication",
                mapOf(
                    "status" to "handlerMessageNil"
                ),
                Direction.INPUT
            )
            // A null message still yields exactly one callback, after the WARNING log entry.
            parserDelegate.handleMessage(
                HandleMessageType.Error(AccessError(AccessError.ErrorType.DATA_RECOVER_EMPTY)), ri
            )
        }
    }

    /**
     * Exhaustive when with no else: a new AddressingMode constant stops this from compiling until
     * it gets a name.
     */
    override fun getAddressingModeName(mode: AddressingMode): String {
        return when (mode) {
            AddressingMode.LC_PROJECT_ID -> "ProjectId"
            AddressingMode.LC_MOBILE_APP_ID -> "AppId"
        }
    }

    /**
     * Each string spells out the constant's own identifier; the same exhaustiveness rule applies.
     */
    override fun getRfInterfaceStateName(state: RfInterfaceState): String {
        return when (state) {
            RfInterfaceState.UNKNOWN -> "UNKNOWN"
            RfInterfaceState.NOT_SUPPORTED -> "NOT_SUPPORTED"
            RfInterfaceState.NOT_HARDWARE_ENABLED -> "NOT_HARDWARE_ENABLED"
            RfInterfaceState.HARDWARE_ENABLED -> "HARDWARE_ENABLED"
            RfInterfaceState.ACTIVATED -> "ACTIVATED"
            RfInterfaceState.DEACTIVATED -> "DEACTIVATED"
        }
    }

    /**
     * A null list gives an empty list. Files are converted, sorted case-insensitively by keyId,
     * then kept only if their type is in types. The sort is stable and the filter keeps order, so
     * keyIds "b", "A", "a" come out "A", "a", "b". An empty types list returns nothing.
     */
    override fun createListAssets(list: List<NeonFile>?, types: List<Any?>): List<MainKey> {
        return list?.let { files ->
            files.map { file -> file.toMainKey() }
                .sortedBy { neonFile -> neonFile.keyId.lowercase() }
                .filter { mainKey -> types.contains(mainKey.type) }
        } ?: listOf()
    }
}
