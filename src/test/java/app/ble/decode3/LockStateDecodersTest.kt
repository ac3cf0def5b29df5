/*
 * Checks the lock state decoders for Halo and Unite frames. A byte read past the end raises an
 * error, as does an unknown code, and the error puts the failing index in its userInfo.
 */
package app.ble.decode3

import app.error3.InvalidDataErrorType
import app.error3.OutOfBoundsErrorType
import ble.auth.BleLockStatus
import bleerror.DecodingBleError
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.AutoDeadboltState
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.NFCManualDeadboltState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import states.BatteryAlarm
import states.JamStatus
import states.SecureMode
import unite.UniteBleLockStatus

class LockStateDecodersTest {

    @Test
    fun aHaloStatusFrameDecodesIntoItsStates() {
        // decodeLockState picks the status type from the model: a BleLockStatus for HALO_KEYPAD,
        // and a UniteBleLockStatus for UNITE in the next test.
        val status = LockStateDecoders.decodeLockState(LockModels.HALO_KEYPAD, byteArrayOf(2, 1, 0, 1))
        assertTrue(status is BleLockStatus)
        status as BleLockStatus
        assertEquals(AutoDeadboltState.LOCKING, status.bleAutoDeadboltState().value)
        assertEquals(JamStatus.JAMMED, status.bleJamStatus())
        assertEquals(SecureMode.ON, status.bleSecureModeStatus())
        // A 14-byte frame whose last byte is 2 reads as VERY_LOW, which places the battery alarm
        // at index 13.
        assertEquals(BatteryAlarm.VERY_LOW, BleLockStatus(ByteArray(13) + 2).bleBatteryAlarm())
    }

    @Test
    fun aUniteStatusFrameDecodesItsDeadboltState() {
        val status = LockStateDecoders.decodeLockState(LockModels.UNITE, byteArrayOf(4))
        assertTrue(status is UniteBleLockStatus)
        assertEquals(NFCManualDeadboltState.NFC_LOCKED, (status as UniteBleLockStatus).bleNfcManualDeadboltState().value)
    }

    @Test
    fun shortFramesAndUnknownCodesAreDecodingErrorsAtTheirIndex() {
        // Secure mode is read at index 3, so a two-byte frame fails out of bounds and reports both
        // that index and the frame's length.
        val short = runCatching { BleLockStatus(byteArrayOf(0, 0)).bleSecureModeStatus() }.exceptionOrNull() as DecodingBleError
        assertSame(OutOfBoundsErrorType, short.code)
        assertEquals(3, short.userInfo["index"])
        assertEquals(2, short.userInfo["actualLength"])

        // 0x42 at index 1 is no known jam status, so decoding fails as invalid data at that index.
        val unknown = runCatching { BleLockStatus(byteArrayOf(0, 0x42)).bleJamStatus() }.exceptionOrNull() as DecodingBleError
        assertSame(InvalidDataErrorType, unknown.code)
        assertEquals(1, unknown.userInfo["index"])
    }
}
