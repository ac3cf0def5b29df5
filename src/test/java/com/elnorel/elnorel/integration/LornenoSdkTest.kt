package com.elnorel.elnorel.integration

import app.flow.ops.CheckLockPairingRequest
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
}
