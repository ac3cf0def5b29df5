/*
 * Checks the August object's configuration and its handling of access tokens. Only an https root
 * with a non-empty key is accepted. A token whose expiry has passed stops a request, calls the
 * expiry callback and gives a Failure. August holds one configuration for the whole run, so every
 * test configures it anew, and the After method clears the token.
 */
package com.tallevo

import android.util.Base64
import com.tallevo.network.AuResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AugustConfigurationTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Only the middle part carries data: the payload JSON in Base64, with exp as a string of
     * seconds since the epoch.
     */
    private fun token(expiresAtSecond: Long): String {
        val payload = """{"userId":"u1","installId":"i1","exp":"$expiresAtSecond"}"""
        return "header." + Base64.encodeToString(payload.toByteArray(), Base64.NO_WRAP) + ".signature"
    }

    /** The SDK is one object for the whole run: other tests' requests go out without a token. */
    @After
    fun forgetTheToken() = August.updateAccessToken(null)

    @Test
    fun theSdkIsConfiguredForAnHttpsServerOnly() {
        August.setConfiguration(context, EnvironmentConfiguration("https://api.lock.example/", "key-1", accessToken = null))

        assertNotNull(August.remoteRepo)
        assertNotNull(August.augustBluetoothManager)
        assertFalse(August.isAccessTokenSet())
        // 4,000,000,000 seconds is far ahead of now, so this token is not expired.
        August.updateAccessToken(token(4_000_000_000))
        assertTrue(August.isAccessTokenSet())

        // An http root is refused with the same message as a missing root.
        val plain = assertThrows(IllegalStateException::class.java) {
            August.setConfiguration(context, EnvironmentConfiguration("http://api.lock.example/", "key-1", accessToken = null))
        }
        assertEquals("There is no api root provided", plain.message)
        val noKey = assertThrows(IllegalStateException::class.java) {
            August.setConfiguration(context, EnvironmentConfiguration("https://api.lock.example/", "", accessToken = null))
        }
        assertEquals("There is no apiKey provided", noKey.message)
    }

    @Test
    fun anExpiredTokenStopsTheRequestAndAsksForANewOne() {
        var expired = false
        // Second 1,000 after the epoch is long past. The trailing lambda is the expiry callback.
        August.setConfiguration(
            context,
            EnvironmentConfiguration("https://api.lock.example/", "key-1", accessToken = token(1_000)),
        ) { expired = true }

        val result = runBlocking { August.remoteRepo.lock("L1") }

        assertTrue(expired)
        assertTrue(result is AuResult.Failure)
    }

    @Test
    fun aTokenInTheUrlSafeAlphabetIsReadForItsExpiry() {
        val payload = """{"userId":"u1","FirstName":"Chloé","exp":"1000"}"""
        // The URL-safe alphabet without padding is used here. The non-ASCII name puts multi-byte
        // UTF-8 into the payload. Both check that the expiry is still read.
        val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        val token = "header." + Base64.encodeToString(payload.toByteArray(), flags) + ".signature"
        var expired = false
        August.setConfiguration(
            context,
            EnvironmentConfiguration("https://api.lock.example/", "key-1", accessToken = token),
        ) { expired = true }

        val result = runBlocking { August.remoteRepo.lock("L1") }

        assertTrue(expired)
        assertTrue(result is AuResult.Failure)
    }
}
