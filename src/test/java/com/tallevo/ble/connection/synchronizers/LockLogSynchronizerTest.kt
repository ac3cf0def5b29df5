/*
 * Checks that LockLogSynchronizer, with no network on the phone, asks the lock only for its number
 * of events and fetches none of them. The fake connection answers every command with Success(2)
 * and records it, so two events are waiting. Its open and sendArray throw if called.
 */
package com.tallevo.ble.connection.synchronizers

import android.net.ConnectivityManager
import android.provider.Settings
import com.tallevo.August
import com.tallevo.EnvironmentConfiguration
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.model.Lock
import com.tallevo.model.supporting.position.LockPosition
import com.tallevo.network.AuResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LockLogSynchronizerTest {

    @Test
    fun withoutANetworkTheEventsStayOnTheLock() {
        val context = RuntimeEnvironment.getApplication()
        // The SDK is configured as in the other August tests before the synchronizer runs.
        August.setConfiguration(context, EnvironmentConfiguration("https://api.lock.example/", "key-1", accessToken = null))
        // Airplane mode is off, so the missing network comes only from the null active network
        // below.
        Settings.Global.putInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0)
        // The shadow connectivity manager then reports no active network.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val sent = mutableListOf<Command>()
        val connection = object : Connection {
            override val isConnected = true
            override val lock = Lock()
            override suspend fun open(): AuResult<LockPosition> = error("not used")
            override suspend fun close() = Unit
            override suspend fun send(command: Command): AuResult<*> = AuResult.Success(2).also { sent += command }
            override suspend fun sendArray(commands: Array<Command>): AuResult<Map<Command, AuResult<*>>> =
                error("not used")
        }

        runBlocking { LockLogSynchronizer(connection).uploadLockEvents() }

        // Only the count query went out.
        assertEquals(listOf<Command>(Command.GetNumLockEvents), sent)
    }
}
