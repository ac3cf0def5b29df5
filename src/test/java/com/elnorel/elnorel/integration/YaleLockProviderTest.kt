package com.elnorel.elnorel.integration

import backend.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import yale.ble.BluetoothResult
import yale.ble.YaleRequestParams

/**
 * The home tab's Yale lock, as the app's Koin builds the provider: a lock that neither the cache
 * nor the Yale account knows ends the operation with an error for that request.
 */
@RunWith(RobolectricTestRunner::class)
class YaleLockProviderTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInServer.start().pointAppHere()
        }
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun anUnknownLockEndsInAnErrorForItsRequest() = runBlocking {
        val provider = GlobalContext.get().get<YaleLockProvider>()
        val request = YaleRequestParams(itemId = 7, yaleLockId = "yale-lock-1", bmxId = "ap-1")

        provider.operateLock(request)

        assertEquals(BluetoothResult.ErrorResult(request), provider.stateFlow.value)
    }
}
