/*
 * Checks the string helpers that shorten ids, hide logged push parameters, cut long names and
 * format MAC addresses.
 */
package analytics.events

import org.junit.Assert.assertEquals
import org.junit.Test

class StringUtilsTest {

    @Test
    fun idsKeepOnlyTheirDigits() {
        // Letters and separators are dropped; null gives an empty string, not null.
        assertEquals("1234", StringUtils.digitsOnly("unit-12/34"))
        assertEquals("", StringUtils.digitsOnly(null))
    }

    @Test
    fun pushParamsHideImageGuidAndToken() {
        // The guid, image_url and provider_token values become four asterisks, while title passes
        // through unchanged.
        val masked = StringUtils.maskSensitiveParams(mapOf("guid" to "g", "image_url" to "u", "provider_token" to "t", "title" to "Door"))
        assertEquals(mapOf("guid" to "****", "image_url" to "****", "provider_token" to "****", "title" to "Door"), masked)
    }

    @Test
    fun longNamesAreCutInTheMiddleAndMacsNormalized() {
        // The first 5 and last 3 characters surround a single ellipsis character, and a text
        // within the limits comes back as it is.
        assertEquals("A1B2C\u20265F6", StringUtils.ellipsizeMiddle("A1B2C3D4E5F6", 5, 3))
        assertEquals("SHORT", StringUtils.ellipsizeMiddle("SHORT", 10, 11))
        // Dashes become colons and letters uppercase, while a text that is no MAC is kept as
        // given.
        assertEquals("AA:BB:CC:DD:EE:FF", StringUtils.normalizeMacAddress("aa-bb-cc-dd-ee-ff"))
        assertEquals("not a mac", StringUtils.normalizeMacAddress("not a mac"))
    }
}
