/*
 * Checks that EuropaFirmwareUpdateTask.transferFirmwareImage ends its state flow with a single
 * UpdateFailed when the lock connection refuses every firmware command. For the test's span, the
 * Bluetooth manager singleton is swapped for a mock through its static instance field, and it is
 * put back afterwards. While swapped, the task's MTU request gets 185.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.google.gson.Gson
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble2.AugustBluetoothManager
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.AuResult
import com.tallevo.provisioning.firmwareUpdates.FirmwareUpdateState
import java.io.ByteArrayInputStream
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EuropaFirmwareUpdateTaskTest {

    @Test
    fun aTransferTheLockRefusesEndsWithItsFailure() {
        // Every firmware command of this lock fails.
        val lock = Mockito.mock(LockConnection::class.java) { AuResult.Failure(IllegalStateException("Lock refused")) }
        // doReturn is needed here. Calling when(lock.isConnected) would invoke the mock and get
        // the Failure default answer, which is not a Boolean.
        Mockito.doReturn(true).`when`(lock).isConnected
        val bluetooth = Mockito.mock(AugustBluetoothManager::class.java)
        Mockito.doReturn(185).`when`(bluetooth).setMTUAndWait(Mockito.anyInt())
        val instance = AugustBluetoothManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val before = instance.get(null)
        instance.set(null, bluetooth)
        try {
            val capabilities = Gson().fromJson("""{"chipSets":{"primary":"DLG"}}""", LockCapabilitiesResponse::class.java)
            // Only the primary chip set is given. Other capability fields stay as Gson leaves
            // absent members.
            val task = EuropaFirmwareUpdateTask("L1", lock, capabilities)

            // null would mean the flow was still open after five seconds.
            val states = runBlocking {
                withTimeoutOrNull(5_000L) { task.transferFirmwareImage(ByteArrayInputStream(ByteArray(200)), 200, 0, null).toList() }
            }

            assertTrue(states.toString(), states?.singleOrNull() is FirmwareUpdateState.UpdateFailed)
        } finally {
            // The previous manager is restored even when the test fails, so later tests in the
            // same JVM see it.
            instance.set(null, before)
        }
    }
}
