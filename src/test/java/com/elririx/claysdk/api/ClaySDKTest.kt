/*
 * Exercises ClaySDK on Robolectric, with AndroidKeystore.install() called before each init. The
 * first test checks that init returns null for an empty server key. It also checks that two inits
 * with the same installation id give the same public key, although each call gets a freshly
 * generated server key, and that sendDigitalKey throws ClayException with different codes for two
 * malformed keys. The second test checks that initializeHCEService reports
 * HCE_FEATURE_NOT_AVAILABLE through its callback.
 */
package com.elririx.claysdk.api

import android.app.Application
import android.util.Base64
import com.bridabex.sdk.crypto.KeyPairType
import com.bridabex.sdk.crypto.VirgilCrypto
import com.elririx.claysdk.api.error.ClayErrorCode
import com.elririx.claysdk.api.error.ClayException
import device.AndroidKeystore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The claysdk's setup, its digital-key checks and its card-emulation start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClaySDKTest {

    private val context: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Each call makes a new SECP256R1 key pair and returns its exported public key in Base64, so
     * no two calls give the same string.
     */
    private fun serverKey(): String {
        val crypto = VirgilCrypto(KeyPairType.SECP256R1, true)
        return Base64.encodeToString(crypto.exportPublicKey(crypto.generateKeyPair().publicKey), Base64.DEFAULT)
    }

    /**
     * Yields the ClayErrorCode of a thrown ClayException, and null both when block returns
     * normally and when it throws anything else.
     */
    private fun failure(block: () -> Unit): ClayErrorCode? =
        (runCatching(block).exceptionOrNull() as? ClayException)?.errorCode

    @Test
    fun keysAreKeptPerInstallationAndUnsignedKeysRefused() {
        AndroidKeystore.install()
        assertNull(ClaySDK.init(context, "", "installation-1"))
        val sdk = ClaySDK.init(context, serverKey(), "installation-1")!!
        // The second init gets a different server key yet returns the same public key, so the
        // device key is kept for installation-1 rather than made anew per init.
        assertEquals(sdk.getPublicKey(), ClaySDK.init(context, serverKey(), "installation-1")!!.getPublicKey())
        val unsigned = Base64.encodeToString("key data".toByteArray(), Base64.DEFAULT)
        // Plain text with no signature part is refused with INVALID_DIGITAL_KEY.
        assertEquals(ClayErrorCode.INVALID_DIGITAL_KEY, failure { sdk.sendDigitalKey(unsigned, Callback()) })
        // Text that carries the signature marker but no real signature gets
        // INVALID_BASE64_DIGITAL_KEY instead.
        val badlySigned = Base64.encodeToString("0123VIRGIL-DATA-SIGNATUREkey data".toByteArray(), Base64.DEFAULT)
        assertEquals(ClayErrorCode.INVALID_BASE64_DIGITAL_KEY, failure { sdk.sendDigitalKey(badlySigned, Callback()) })
    }

    @Test
    fun cardEmulationNeedsThePhonesHceFeature() {
        AndroidKeystore.install()
        val callback = Callback()
        // No HCE system feature is set on Robolectric's package manager here; callback.failure is
        // read straight after the call, so the failure is delivered before initializeHCEService
        // returns.
        ClaySDK.init(context, serverKey(), "installation-2")!!.initializeHCEService("key", callback)
        assertEquals(ClayErrorCode.HCE_FEATURE_NOT_AVAILABLE, callback.failure)
    }

    /**
     * Records only the error code of the last onFailure and ignores the other callbacks.
     */
    private class Callback : IDigitalKeyCallback {
        var failure: ClayErrorCode? = null
        override fun onLockFound() {}
        override fun onSuccess(result: ClayResult, auditTrailEvents: String?) {}
        override fun onFailure(exception: ClayException) { failure = exception.errorCode }
    }
}
