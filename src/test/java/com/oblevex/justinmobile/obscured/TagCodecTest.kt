/*
 * Round-trips digital-key tags through TagCodec and DigitalKey, and parses a lock advertisement
 * with BleVersionInfo. The secured helper builds a map entry keyed by its TagId, holding a tag
 * entry with no access flags, so maps of tags can be written inline.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.TagEntry.AccessFlag
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The digital key's tag codec and the lock advertisement's key parameters. */
class TagCodecTest {

    /**
     * The data is hex text turned into bytes; the flags list is null, and the last argument is
     * true, where the custom tag below passes false.
     */
    private fun secured(code: ByteArray, hex: String) = TagId(code) to TagEntry(TagId(code), hex.toBytes(), null, true)

    @Test
    fun keyTagsSurviveEncodingWithTheirAccessFlags() {
        val custom = TagId(byteArrayOf(0x20))
        // Encoding returns hex text, which decodeTags and DigitalKey both take back.
        val hex = TagCodec.encodeTags(mapOf(
            secured(OpcodeTable.code0, "0102"),
            secured(OpcodeTable.code1, "A1B2C3"),
            secured(OpcodeTable.code2, "00112233445566778899AABBCCDDEEFF"),
            custom to TagEntry(custom, byteArrayOf(7), listOf(AccessFlag.WRITABLE, AccessFlag.READABLE), false),
        ))
        val key = DigitalKey(hex)
        assertTrue(key.isValid())
        val tags = TagCodec.decodeTags(hex.toBytes())
        // The flags come back in the order they were written.
        assertEquals(listOf(AccessFlag.WRITABLE, AccessFlag.READABLE), tags[custom]!!.flags)
        assertArrayEquals(byteArrayOf(7), tags[custom]!!.rawData)
        // code11 was never put in the map, so encodeTags adds that tag itself.
        assertTrue(tags.containsKey(TagId(OpcodeTable.code11)))
        // Rebuilding a key from buildHexData gives an equal key.
        assertEquals(key, DigitalKey(key.buildHexData()))
    }

    @Test
    fun aKeyWithoutItsSecuredTagsIsRefused() {
        // Only code0 is present; code1 and code2, which the first test also passes, are missing.
        val hex = TagCodec.encodeTags(mapOf(secured(OpcodeTable.code0, "01")))
        val error = runCatching { TagCodec.decodeTags(hex.toBytes()) }.exceptionOrNull()
        // The failure is a JustinException with code 402.
        assertEquals(402, (error as JustinException).errorCode)
    }

    @Test
    fun advertisementCarriesVersionAndInstallation() {
        // protocol 01, version bytes 34 12 (read reversed), then private tags 0 (installation id) and 1 (unit id)
        val info = BleVersionInfo("013412" + "C0080102030405060708" + "C104AABBCCDD", BleVersion.VERSION_BLE_2)
        assertEquals("01", info.getProtocolId())
        assertEquals("1234", info.getVersion())
        // Tag C0 has length 08 and eight bytes, read as the installation id; C1 has length 04 and
        // four bytes, read as the unit id.
        assertEquals("0102030405060708", info.getKeyParams()!!.getInstallationId())
        assertEquals("AABBCCDD", info.getKeyParams()!!.getUnitId())
    }
}
