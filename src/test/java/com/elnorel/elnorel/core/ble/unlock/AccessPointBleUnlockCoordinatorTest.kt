package com.elnorel.elnorel.core.ble.unlock

import backend.StandInServer
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The home tab's BLE unlock, as the app's Koin builds it: an access point for which this phone
 * holds no intercom key and no RensaTro credential is refused before any scan.
 */
@RunWith(RobolectricTestRunner::class)
class AccessPointBleUnlockCoordinatorTest {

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
    fun anAccessPointWithoutBleCredentialsIsRefusedWithoutAMethod() = runBlocking {
        val coordinator = GlobalContext.get().get<AccessPointBleUnlockCoordinator>()
        val accessPoint = BmxAccessPoint(id = "ap-1", name = "Lobby", openDuration = 5)
            .apply { tenantId = "tenant-1" }

        val outcome = coordinator.scanAndUnlock(accessPoint)

        assertNull(outcome.method)
        assertEquals("No eligible intercom or RensaTro BLE unlock", outcome.result.exceptionOrNull()?.message)
    }
}
