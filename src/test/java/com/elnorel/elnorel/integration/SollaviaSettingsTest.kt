package com.elnorel.elnorel.integration

import com.sollavia.sdk.SollaviaSDK
import com.sollavia.sdk.domain.Configuration
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Tap to unlock's start: the provider as the app's Koin makes it reads the key SDK's project
 * settings from the app's remote config and starts the SDK with them (the SDK itself needs
 * SQLCipher's native library, which the JVM lacks, so a recording one stands in).
 */
@RunWith(RobolectricTestRunner::class)
class SollaviaSettingsTest {

    @After
    fun stopApp() = stopKoin()

    @Test
    fun theAppsRemoteConfigStartsTheSdkWithItsProjectSettings() {
        val provider = GlobalContext.get().get<SollaviaProvider>()
        val started = mutableListOf<Configuration>()
        provider.sdkFactory = {
            Proxy.newProxyInstance(SollaviaSDK::class.java.classLoader, arrayOf(SollaviaSDK::class.java)) { _, method, args ->
                if (method.name == "start") started += args[0] as Configuration
                if (method.name == "isRegistered") false else null
            } as SollaviaSDK
        }

        provider.initialize()

        assertEquals(1, started.size)
        assertTrue(started[0].serverUrl.startsWith("https://"))
    }
}
