/*
 * Checks SollaviaProvider against a reflective proxy of the SDK interface whose delegates complete
 * synchronously. Remote Config defaults supply the provider's settings, and sdkFactory hands the
 * provider the proxy. calls records each SDK method with its String arguments. keys is what
 * getAllKeys returns, and syncResponse is what synchronize answers. Each test sets these fields
 * before calling the provider, which steers it through registration, sync or failure. Two tests
 * poll with a five-second deadline because the provider does some of its work in its own scope.
 */
package com.elnorel.elnorel.integration

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.camera.EnvironmentProvider
import com.elnorel.elnorel.model.domain.user.BmxSollaviaMobileCredential
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sollavia.sdk.SollaviaSDK
import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.StartDelegate
import com.sollavia.sdk.core.responses.SynchronizeDelegate
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.StartResponse
import com.sollavia.sdk.domain.response.SynchronizationResponse
import com.sollavia.sdk.domain.response.error.SynchronizeError
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SollaviaProviderTest {
    private val calls = mutableListOf<String>()
    /**
     * getAllKeys returns this list as is. Left empty, a sync finds no keys.
     */
    private var keys = listOf<Any>()
    /**
     * A success by default. A test swaps in an error response before synchronizing.
     */
    private var syncResponse: SynchronizationResponse = SynchronizationResponse.Success()

    /** An SDK that answers each call at once through its delegate and records what was called. */
    private val sdk = Proxy.newProxyInstance(SollaviaSDK::class.java.classLoader, arrayOf(SollaviaSDK::class.java)) { _, method, args ->
        val strings = args?.filterIsInstance<String>().orEmpty()
        // An entry reads as the method name followed by its String arguments in parentheses, such
        // as initRegister(cred-9). A call with no String arguments is recorded as the bare name.
        calls += method.name + (if (strings.isEmpty()) "" else strings.joinToString(",", "(", ")"))
        // isRegistered answers true only after confirmRegister(token-1) has been recorded. Methods
        // not listed here return null.
        when (method.name) {
            "start" -> (args[1] as StartDelegate).startComplete(StartResponse.Success())
            "isRegistered" -> calls.contains("confirmRegister(token-1)")
            "initRegister" -> (args[2] as InitRegisterDelegate).initRegisterComplete(RegisterResponse.Success)
            "confirmRegister" -> (args[1] as ConfirmRegisterDelegate).confirmRegisterComplete(RegisterResponse.Success)
            "synchronize" -> (args[0] as SynchronizeDelegate).synchronizeComplete(syncResponse)
            "getAllKeys" -> keys
            else -> null
        }
    } as SollaviaSDK

    private lateinit var provider: SollaviaProvider

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf(
                "sollavia_mobile_app_id" to "7", "sollavia_user_name" to "app", "sollavia_password" to "secret",
                "sollavia_server_url" to "http://127.0.0.1:1/", "sollavia_project_id" to "3",
            ),
        )
        provider = SollaviaProvider(context, FirebaseRemoteConfig.getInstance(), EnvironmentProvider(SharedPreferencesUtil(context)))
        // The factory is replaced before any initialize call, so the provider's SDK comes from
        // this lambda.
        provider.sdkFactory = { sdk }
    }

    @Test
    fun enablingRegistersTheCredentialAndActivatesTheSyncedKeys() = runBlocking {
        // One placeholder key makes the sync see keys.
        keys = listOf(Any())
        provider.initialize()
        provider.submitCredential(BmxSollaviaMobileCredential("sollavia", "cred-9", "id-1", "ready", "token-1"))
        // The sync after the confirmation runs in the provider's own scope.
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 20 ms until the result is Idle or five seconds pass. A timeout then shows up
        // as a failed assertion.
        while (provider.observeSyncResult().value != SollaviaSyncResult.Idle && System.currentTimeMillis() < deadline) Thread.sleep(20)

        assertEquals(SollaviaSyncResult.Idle, provider.observeSyncResult().value)
        // containsAll checks only that each call is present, not the order or the count.
        assertTrue(calls.containsAll(listOf("initRegister(cred-9)", "confirmRegister(token-1)", "synchronize", "activateAllKeys")))
        assertTrue(provider.isReady())
    }

    @Test
    fun aSyncWithoutKeysLeavesTheDeviceRegisteredWithoutKeysAndAFailedSyncReportsItsError() = runBlocking {
        provider.initialize()
        // keys is empty here, yet the sync still reports success.
        assertTrue(provider.synchronize().isSuccess)
        assertTrue(provider.observeSyncResult().value is SollaviaSyncResult.RegisteredNoKeys)
        assertFalse(calls.contains("activateAllKeys"))

        // The first ErrorType constant is taken because only the message, offline, is asserted.
        syncResponse = SynchronizationResponse.Error(SynchronizeError(SynchronizeError.ErrorType.values().first(), "offline"))
        assertTrue(provider.synchronize().isFailure)
        // SpecificError carries the SDK's error message through unchanged.
        assertEquals(SollaviaSyncResult.SpecificError("offline"), provider.observeSyncResult().value)
    }

    @Test
    fun withoutItsSettingsTheSdkIsNotStarted() = runBlocking {
        // With the app id set to empty, initialize reports the configuration as missing.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("sollavia_mobile_app_id" to ""))
        provider.initialize()
        assertEquals(SollaviaSyncResult.SpecificError("Sollavia configuration is missing"), provider.observeSyncResult().value)
        assertFalse(calls.contains("start"))
        // A sync without a started SDK fails at once.
        assertTrue(provider.synchronize().isFailure)
    }

    @Test
    fun aTapToUnlockSyncThatFindsNoSdkDoesNotHoldBackTheNextOne() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("sollavia_mobile_app_id" to ""))
        provider.initialize()
        assertTrue(provider.startTapToUnlockSync())
        // The first sync fails at once in the provider's own scope; a later tap starts a new one.
        val deadline = System.currentTimeMillis() + 5_000
        var again = false
        // Each pass sleeps 20 ms and then tries again. again turns true once a new tap-to-unlock
        // sync can start, or stays false after five seconds.
        while (!again && System.currentTimeMillis() < deadline) { Thread.sleep(20); again = provider.startTapToUnlockSync() }
        assertTrue(again)
    }
}
