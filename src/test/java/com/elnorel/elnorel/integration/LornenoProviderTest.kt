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

/**
 * A Lorneno lock's unlock, as the app's Koin builds the provider: without a site token from the
 * backend, the caller hears "processing", then "error", and the lock SDK is never set up.
 */
@RunWith(RobolectricTestRunner::class)
class LornenoProviderTest {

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
    fun withoutASiteTokenTheUnlockReportsAnError() = runBlocking {
        val provider = GlobalContext.get().get<LornenoProvider>()
        val states = mutableListOf<LornenoLockState>()

        provider.unlockLornenoLock(lockId = "lock-1", siteId = "site-1") { states += it }

        assertEquals(listOf(LornenoLockState.PROCESSING, LornenoLockState.ERROR), states)
    }
}
