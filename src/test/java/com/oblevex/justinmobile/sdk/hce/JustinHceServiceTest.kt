/*
 * Sends command APDUs straight to JustinHceService's processCommandApdu and compares the response
 * bytes. The HCE system feature is enabled and JustinHce is initialized before the service is
 * built; its key retriever throws 402 if called, and its result callbacks ignore everything. The
 * asserts trace the layer: an unanswered select, an accepted select, a chained command, a refused
 * GET RESPONSE, and then the same chained command accepted again.
 */
package com.oblevex.justinmobile.sdk.hce

import android.app.Application
import android.content.pm.PackageManager
import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.model.JustinResult
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A reader's commands through the card-emulation service into the ISO 7816 layer's chaining rules. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JustinHceServiceTest {

    /**
     * Turns hex text into bytes two digits at a time, so the text must have an even length.
     */
    private fun hex(text: String) = text.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun chainedCommandsFollowTheLayersStates() {
        val app = RuntimeEnvironment.getApplication()
        // The feature is set before initialize and before the service is created.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        JustinHce.initialize(app, object : IJustinHceDigitalKeyRetriever {
            override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey = throw JustinException(402)
        }, object : IJustinHceResultCallbacks {
            override fun onFailure(ex: JustinException) {}
            override fun onSuccess(justinResult: JustinResult) {}
        }, false)
        val service = Robolectric.buildService(JustinHceService::class.java).create().get()
        // 9000 is the ISO 7816 success status word; 6F00 is the error without a precise diagnosis.
        val ok = hex("9000")
        val unknown = hex("6F00")
        // The two SELECT commands differ only in one byte of the name; this one is answered 6F00
        // and the next 9000.
        assertArrayEquals(unknown, service.processCommandApdu(hex("00A4040007A0000000990300"), null))
        assertArrayEquals(ok, service.processCommandApdu(hex("00A4040007A0000000990100"), null))
        // A class byte of 10 sets the ISO 7816 command-chaining bit, so this part says more is to
        // follow; it is acknowledged with 9000.
        assertArrayEquals(ok, service.processCommandApdu(hex("10C2000002AABB"), null))
        // a GET RESPONSE while a chained request is being received is refused and the layer starts over
        assertArrayEquals(unknown, service.processCommandApdu(hex("00C0000010"), null))
        // After the reset the same chained part is accepted again, which shows the layer went back
        // to its start.
        assertArrayEquals(ok, service.processCommandApdu(hex("10C2000002AABB"), null))
    }
}
