/*
 * Checks the decoders that turn raw BLE frames into a Unite lock's system info and a Halo keypad's
 * settings. A frame cut short, or a setting with an unknown code, must fail with a
 * DecodingBleError of the matching kind.
 */
package app.ble.decode

import app.ble.decode2.LockDataDecoder
import app.ble.decode2.RawSettingData
import app.ble.lock.RawBleFrame
import app.error3.DataErrorKind
import ble.version.ImmutableUniteBleSystemInfo
import bleerror.DecodingBleError
import com.assaabloy.smartdevicekit.shared.entities.locks.core.systeminfo.BundleValidity
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemsetting.LockHanding
import errors.InputErrorCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import settings.halo.KeypadSetting

class SystemFrameDecodersTest {

    /**
     * A 40-byte Unite system info frame: an 8-byte SKU followed by eight 4-byte fields.
     */
    private fun uniteFrame(): ByteArray = "UNITE-01".toByteArray() +
        byteArrayOf(1, 2, 0x1A, 0x23) + byteArrayOf(1, 0, 0, 0) + byteArrayOf(4, 5, 6, 7) +
        byteArrayOf(0xF1.toByte(), 2, 3, 4) + ByteArray(4) + byteArrayOf(0x1A, 0, 0xFE.toByte(), 0xFF.toByte()) +
        byteArrayOf(16, 0, 0, 0) + byteArrayOf(32, 0, 0, 0)

    @Test
    fun aUniteSystemInfoFrameDecodesIntoItsSystemInfo() {
        val info = RawBleFrame(uniteFrame()).toSystemInfo() as ImmutableUniteBleSystemInfo
        assertEquals("UNITE-01", info.sku)
        // The bytes 1, 2, 0x1A and 0x23 read as 01.02.1A.03, so only the low four bits of the last
        // byte show in the version.
        assertEquals("01.02.1A.03", info.firmwareBundleVersion)
        assertEquals(BundleValidity.VALID, info.bundleValidity)
        assertEquals("04.05.06.07", info.lockMcuFirmwareRevision)
        assertEquals("F1.02.03.04", info.bleMcuFirmwareRevision)
        // Both hardware fields are little-endian 16-bit values: 1A 00 gives 001A and FE FF gives
        // FFFE.
        assertEquals("001A", info.hardwareRevision)
        assertEquals("FFFE", info.hardwareVariant)
        // The dates are little-endian 32-bit numbers, 16 and 32.
        assertEquals(16L, info.manufactureDate)
        assertEquals(32L, info.activationDate)
    }

    @Test
    fun aHaloKeypadSettingFrameDecodesIntoItsSettings() {
        val raw = byteArrayOf(0, 0, 0, 1, 30, 0, 2, 0, 0, 0, 0, 0, 0, 2)
        val setting = (LockDataDecoder.decode(LockModels.HALO_KEYPAD, raw) as RawSettingData).toSystemSetting()
        assertEquals(KeypadSetting(latchTigerTooth = true, lockTigerTooth = false, autoLockTime = 30, patternImplementationId = 2, lockHanding = LockHanding.RIGHT), setting)
    }

    @Test
    fun shortFramesAndUnknownCodesAreDecodingErrors() {
        // Cut to 36 of its 40 bytes, the frame lacks its last field, so decoding fails with
        // INSUFFICIENT_DATA.
        val short = runCatching { RawBleFrame(uniteFrame().copyOf(36)).toSystemInfo() }.exceptionOrNull() as DecodingBleError
        assertSame(InputErrorCodes.INSUFFICIENT_DATA, short.code)
        // This frame differs from the one in the previous test only in its last byte, so that byte
        // decides the handing: 2 gave RIGHT, and 9 is unknown.
        val raw = byteArrayOf(0, 0, 0, 1, 30, 0, 2, 0, 0, 0, 0, 0, 0, 9)
        val handing = runCatching { (LockDataDecoder.decode(LockModels.HALO_KEYPAD, raw) as RawSettingData).toSystemSetting() }
            .exceptionOrNull() as DecodingBleError
        // An unknown handing code fails as INVALID rather than falling back to a default handing.
        assertSame(DataErrorKind.INVALID, handing.code)
    }
}
