package com.elnorel.elnorel.integration

import app.flow.ops.CheckLockPairingRequest
import app.flow.ops.EncodeBlockListRFIDInput
import app.flow.ops.EncodeRFIDForEUUseCaseInput
import app.flow.ops.LockIdRequest
import app.flow.ops.LockInRangeRequest
import app.flow.ops.PairLockRequest
import app.support.KeyValueStore
import app.support.TenantHolder
import backend.StandInServer
import device.AndroidKeystore
import com.assaabloy.partner_sdk.external.WrapperUniteKit
import com.assaabloy.partner_sdk.external.error.UniteError
import com.assaabloy.smartdevicekit.preset.mf.UniteSmartDeviceKit
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The Lorneno lock job on the partner lock SDK, as the app's Koin builds it: for a signed-in
 * resident the provider gets the site's token from the backend and configures the SDK against the
 * partner cloud (which knows the user and the site's time); with no lock in range the unlock looks
 * for the lock twice and ends in an error. Then the use cases' refusals.
 */
@RunWith(RobolectricTestRunner::class)
class LornenoSdkTest {

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            AndroidKeystore.install()
            server = StandInServer.start().also { it.pointAppHere() }
        }
    }

    @Before
    fun signIn() {
        // Each Robolectric sandbox has its own class loader, and DriverManager hides a driver that
        // another sandbox's loader registered: load this one's, for the Apollo cache's SQLite file.
        Class.forName("org.sqlite.JDBC")
        server.backend.permanentTokens += "permanent-token"
        GlobalContext.get().get<KeyValueStore>().putString("permanent_token", "permanent-token")
        TenantHolder.setTenant(
            BmxTenant(
                id = "tenant-1", firstName = "Robin", lastName = "Resident", name = "Robin Resident", legacyPinCode = null,
                awayMessage = null, notificationPreference = null, deliveryPassEnabled = false, geofenceEnabled = false,
                virtualKeyEnabled = false, virtualFobEntryEnabled = false, maintenanceRequestsEnabled = false,
            )
        )
    }

    @After
    fun stopApp() {
        TenantHolder.clearTenant()
        stopKoin()
    }

    @Test
    fun anUnlockConfiguresTheSdkAndEndsInAnErrorWithNoLockInRange() = runBlocking {
        val provider = GlobalContext.get().get<LornenoProvider>()
        val states = mutableListOf<LornenoLockState>()

        provider.unlockLornenoLock(lockId = "lock-1", siteId = "site-1") { states += it }

        assertEquals(listOf(LornenoLockState.PROCESSING, LornenoLockState.ERROR), states)
        GlobalContext.get().get<WrapperUniteKit>().requireSession()
        assertEquals(server.backend.email, UniteSmartDeviceKit.shared.configuration.userId)
    }

    @Test
    fun theUseCasesRefuseALockThatIsNotActivatedOrNotFoundAndAKitWithoutAUser() = runBlocking {
        assertTrue(GlobalContext.get().get<LornenoProvider>().initialize("site-1"))
        val session = GlobalContext.get().get<WrapperUniteKit>().requireSession()
        server.backend.lornenoLocks["lock-2"] = 0
        server.backend.lornenoLocks["lock-3"] = 1

        val latch = session.enableLatch.execute(LockIdRequest("lock-2")).exceptionOrNull() as DKErrorV2
        assertEquals(UniteError.LOCK_NOT_IN_ACTIVATED_STATE.message, latch.userInfo?.get("description"))
        val fob = session.encodeRfidForEu.execute(EncodeRFIDForEUUseCaseInput("lock-2", listOf("door-1"), "fob-1", null, "r@example.com", "site-1"))
        assertEquals(listOf(UniteError.LOCK_NOT_IN_ACTIVATED_STATE.message), fob.toList().map { it.exceptionOrNull()?.message })
        assertTrue(session.firstTimeSync.execute(PairLockRequest("lock-3")).single().isFailure)
        // A collector that fails on the block list's refusal gets its own error back, and the flow
        // emits nothing after it.
        val stopped = runCatching {
            session.encodeBlockListRfid.execute(EncodeBlockListRFIDInput("lock-2", emptyList(), null)).collect { error("stop") }
        }.exceptionOrNull()!!
        assertEquals("stop", stopped.message)
        assertEquals(emptyList<Throwable>(), stopped.suppressed.toList())

        UniteSmartDeviceKit.shared.setUserId("")
        val noUser = UniteError.USER_ID_NOT_AVAILABLE.message
        assertEquals(noUser, session.syncAccessCodeForAllLocks.execute().exceptionOrNull()?.message)
        assertEquals(noUser, session.checkLockPairingStatus.execute(CheckLockPairingRequest("lock-3")).exceptionOrNull()?.message)
        assertEquals(listOf(noUser), session.checkLockInRange.execute(LockInRangeRequest(1000)).toList().map { it.error?.message })
    }
}
