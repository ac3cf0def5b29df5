/*
 * Feeds raw byte messages to TelmerexParserImpl and checks the message type it hands to the
 * delegate each time. The parse helper turns ints into bytes, sends them as if from the BLE
 * peripheral interface and returns the last type the delegate received. That way each assertion
 * sees the answer to its own message.
 */
package com.sollavia.sdk.feature.parser

import com.sollavia.sdk.RecordingLogs
import com.sollavia.sdk.core.responses.HandleMessageDelegate
import com.sollavia.sdk.domain.response.AccessStatus
import com.sollavia.sdk.domain.response.HandleMessageType
import com.sollavia.sdk.domain.response.error.AccessError
import com.telmerex.mobile.sdk.api.types.RfInterface
import org.junit.Assert.assertEquals
import org.junit.Test

class TelmerexParserImplTest {
    private val logs = RecordingLogs()
    private val parser = TelmerexParserImpl(logs, TelmerexResponseImpl(logs), SB3CommunicationResponseImpl(logs))
    /**
     * Every delegate call, with its interface, in arrival order.
     */
    private val received = ArrayList<Pair<HandleMessageType, RfInterface?>>()
    private val delegate = object : HandleMessageDelegate {
        override fun handleMessage(messageType: HandleMessageType, rfInterface: RfInterface?) {
            received.add(messageType to rfInterface)
        }
    }

    private fun parse(vararg bytes: Int): HandleMessageType {
        // toByte keeps the low eight bits, so 0x80 becomes -128.
        parser.handleMessage(ByteArray(bytes.size) { bytes[it].toByte() }, RfInterface.BLE_PERIPHERAL, delegate)
        return received.last().first
    }

    @Test
    fun readerAccessResultsBecomeAccessMessages() {
        // Command 3 with result byte 1 is a whitelist grant. The same frame with 0x80 or 112 gives
        // a permanent open or a blacklist refusal, and command 9 is not a known door response.
        assertEquals(HandleMessageType.AccessSuccess(AccessStatus.ACCESS_GRANTED_VIA_WHITELIST), parse(0, 3, 0, 0, 1))
        assertEquals(RfInterface.BLE_PERIPHERAL, received.last().second)
        assertEquals(HandleMessageType.AccessSuccess(AccessStatus.ACCESS_GRANTED_PERMANENT_OPEN), parse(0, 3, 0, 0, 0x80))
        assertEquals(HandleMessageType.Error(AccessError(AccessError.ErrorType.ACCESS_DENIED_BLACK_LIST)), parse(0, 3, 0, 0, 112))
        assertEquals(HandleMessageType.Error(AccessError(AccessError.ErrorType.DOOR_RESPONSE_UNKNOWN)), parse(0, 9, 0, 0, 1))
    }

    @Test
    fun aPlainGrantAfterASpecialOneIsAPlainGrant() {
        parse(0, 3, 0, 0, 0x80)
        // The permanent-open result must not carry over into the next grant.
        assertEquals(HandleMessageType.AccessSuccess(AccessStatus.ACCESS_GRANTED), parse(0, 1, 0, 0, 1))
    }

    @Test
    fun commandTwoIsAlwaysAnError() {
        assertEquals(
            HandleMessageType.Error(AccessError(AccessError.ErrorType.FORMAT_STATIC_CRED_FILE_IS_WRONG)),
            parse(0, 2, 0, 0, 2)
        )
    }

    @Test
    fun askAppShortAndMissingMessages() {
        assertEquals(HandleMessageType.PeripheralAskApp, parse(1, 0x11, 0, 0))
        // Three bytes are too few to be read as a message.
        assertEquals(HandleMessageType.Error(AccessError(AccessError.ErrorType.LC_MESSAGE_WAS_NIL_OR_EMPTY)), parse(0, 3, 0))
        parser.handleMessage(null, null, delegate)
        assertEquals(HandleMessageType.Error(AccessError(AccessError.ErrorType.DATA_RECOVER_EMPTY)), received.last().first)
    }
}
