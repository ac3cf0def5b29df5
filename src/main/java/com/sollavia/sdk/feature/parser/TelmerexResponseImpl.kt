/*
 * Decodes one reader response into a single Success or Error callback. Byte 1 selects the command
 * type and byte 4 the result code. Nested when blocks set the three fields, and a final check on
 * successResponse picks which result to send. Messages under 5 bytes are rejected first with
 * LC_MESSAGE_WAS_NIL_OR_EMPTY. The fields live on the instance and are not reset between calls, so
 * a branch that sets only successResponse reports whatever status an earlier call left.
 */
package com.sollavia.sdk.feature.parser

import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.TelmerexResponseDelegate
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.AccessStatus
import com.sollavia.sdk.domain.response.error.AccessError
import com.sollavia.sdk.domain.response.error.AccessError.ErrorType

class TelmerexResponseImpl(private val logsRepository: LogsRepository) :
    TelmerexResponse {

    /**
     * Written by the when below and read right after it; whichever of accessResponse or error a
     * branch does not write keeps its last value, and only command type 4 reads such a
     * carried-over value.
     */
    private var successResponse: Boolean = true
    /**
     * Starts at ACCESS_GRANTED, which is what command type 4 reports on a fresh instance.
     */
    private var accessResponse: AccessStatus = AccessStatus.ACCESS_GRANTED
    private var error: AccessError.ErrorType = AccessError.ErrorType.GENERAL_ERROR

    override fun handleResponse(byteArray: ByteArray, delegate: TelmerexResponseDelegate) {
        // Guards the reads of bytes 1 and 4 below: on a 4-byte array, index 4 would throw. Empty
        // arrays routed from TelmerexParserImpl end up here too.
        if (byteArray.size < 5) {
            logsRepository.saveInfoLog(
                ComponentType.PERIPHERAL,
                LogType.WARNING,
                "peripheralCommunication",
                mapOf(
                    "status" to "lcMessageWasNilOrEmpty"
                ),
                Direction.INPUT
            )
            // tapGo is false here, as in every result this class sends.
            delegate.onTelmerexResponse(
                LCMessageParserHelperResult.Error(
                    AccessError(ErrorType.LC_MESSAGE_WAS_NIL_OR_EMPTY),
                    false
                )
            )
            // Returning early leaves the stored fields untouched, so a short message does not
            // change what a later command type 4 reports.
            return
        }

        // Bytes 0, 2 and 3 are not inspected. Kotlin Byte is signed, so toInt yields -128..127; a
        // byte of 0x80 becomes -128, which is why one result code below is negative.
        val commandType = byteArray[1].toInt()
        val resultId = byteArray[4].toInt()

        // Command types outside 1 to 4 reach else and report DOOR_RESPONSE_UNKNOWN, whatever byte
        // 4 holds.
        when(commandType) {
            // A result of 1 succeeds and reports a plain ACCESS_GRANTED status.
            1 -> {
                when(resultId) {
                    1 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED
                        successResponse = true
                    }
                    else -> {
                        // Any other result under command 1 is an error; for example, byte 4 = 0
                        // gives DOOR_RESPONSE_UNKNOWN.
                        error = ErrorType.DOOR_RESPONSE_UNKNOWN
                        successResponse = false
                    }
                }
            }
            2 -> {
                // Command type 2 never succeeds: results 1 to 5 map to specific errors and any
                // other code to DOOR_RESPONSE_UNKNOWN.
                when (resultId) {
                    1 -> {
                        error = ErrorType.GENERAL_ERROR
                        successResponse = false
                    }
                    2 -> {
                        error = ErrorType.FORMAT_STATIC_CRED_FILE_IS_WRONG
                        successResponse = false
                    }
                    3 -> {
                        error = ErrorType.FORMAT_VERSION_STATIC_CRED_FILE_IS_NOT_SUP
                        successResponse = false
                    }
                    4 -> {
                        error = ErrorType.STATIC_CRED_TAG_MISSING_OR_NOT_FIRST_POSITION
                        successResponse = false
                    }
                    5 -> {
                        error = ErrorType.STATIC_CRED_TAG_INVALID_LENGTH
                        successResponse = false
                    }
                    else -> {
                        error = ErrorType.DOOR_RESPONSE_UNKNOWN
                        successResponse = false
                    }
                }
            }
            3 -> {
                // Command type 3 mixes both outcomes. The codes are grouped success-first, but
                // when matches by value, so branch order does not matter as long as no code
                // repeats.
                when (resultId) {
                    // SUCCESS
                    1 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED_VIA_WHITELIST
                        successResponse = true
                    }
                    4 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED_VIA_EMERGENCY_POWER_SUPPLY
                        successResponse = true
                    }
                    33 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED_JEDES_MEDIUM_MODE
                        successResponse = true
                    }
                    51 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED_VIA_DYNAMIC_CREDENTIAL
                        successResponse = true
                    }
                    -128 -> {
                        // Reached when byte 4 is 0x80, since the signed byte converts to -128; a
                        // positive 128 branch could never match.
                        accessResponse = AccessStatus.ACCESS_GRANTED_PERMANENT_OPEN
                        successResponse = true
                    }
                    16 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED_OFFICE_MODE_ENABLED
                        successResponse = true
                    }
                    17 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED_OFFICE_MODE_DISABLED
                        successResponse = true
                    }
                    80 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED_LOCK_DOOR
                        successResponse = true
                    }
                    10 -> {
                        accessResponse = AccessStatus.ACCESS_GRANTED_CREDENTIAL_READ
                        successResponse = true
                    }
                    // ERROR CASES
                    2 -> {
                        error = ErrorType.ACCESS_DENIED
                        successResponse = false
                    }
                    3 -> {
                        error = ErrorType.ACCESS_DENIED_VIA_WHITE_LIST
                        successResponse = false
                    }
                    5 -> {
                        error = ErrorType.ACCESS_DENIED_USE_CASE_DOES_NOT_MATCH
                        successResponse = false
                    }
                    6 -> {
                        error = ErrorType.ACCESS_DENIED_WRONG_FILE_ID_OR_PROJECT_ID
                        successResponse = false
                    }
                    7 -> {
                        error = ErrorType.ACCESS_DENIED_NO_KEY_OR_WRONG_KEY
                        successResponse = false
                    }
                    8 -> {
                        error = ErrorType.ACCESS_DENIED_WRONG_FILE_FORMAT
                        successResponse = false
                    }
                    32 -> {
                        error = ErrorType.ACCESS_DENIED_S_MODUL
                        successResponse = false
                    }
                    48 -> {
                        error = ErrorType.ACCESS_DENIED_VIA_DYNAMIC_CRED
                        successResponse = false
                    }
                    49 -> {
                        error = ErrorType.ACCESS_DENIED_VALIDATION_INVALID
                        successResponse = false
                    }
                    50 -> {
                        error = ErrorType.ACCESS_DENIED_WRONG_TIME_PROFILE
                        successResponse = false
                    }
                    52 -> {
                        error = ErrorType.ACCESS_DENIED_FILE_ERROR
                        successResponse = false
                    }
                    64 -> {
                        error = ErrorType.ACCESS_DENIED_PASS_LOCK_DISABLE
                        successResponse = false
                    }
                    96 -> {
                        error = ErrorType.ACCESS_DENIED_SHUTDOWN_MODE
                        successResponse = false
                    }
                    112 -> {
                        error = ErrorType.ACCESS_DENIED_BLACK_LIST
                        successResponse = false
                    }
                    else -> {
                        // Unlisted codes, such as 9, land here.
                        error = ErrorType.DOOR_RESPONSE_UNKNOWN
                        successResponse = false
                    }
                }
            }
            // Byte 4 is ignored, and accessResponse stays as last stored. After an earlier command
            // 3 result 4, for example, this reports ACCESS_GRANTED_VIA_EMERGENCY_POWER_SUPPLY.
            4 -> {
                // SUCCESS
                successResponse = true
            }
            else -> {
                successResponse = false
                error = ErrorType.DOOR_RESPONSE_UNKNOWN
            }
        }

        // Exactly one callback per message; Success always carries null params and tapGo false, so
        // callers get only the status.
        if (successResponse) {
            delegate.onTelmerexResponse(LCMessageParserHelperResult.Success(null, false, accessResponse))
        } else {
            // error is current here, because every path that sets successResponse to false also
            // writes error in the same branch.
            delegate.onTelmerexResponse(LCMessageParserHelperResult.Error(AccessError(error), false))
        }
    }
}
