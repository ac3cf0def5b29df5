/*
 * Checks that OperateLockResponseListener asks the lock for its state when an unlock times out. On
 * a second timeout it reports FAILED once and removes itself from the agent.
 */
package com.tallevo.ble2

import com.tallevo.ble2.exceptions.BluetoothTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OperateLockResponseListenerTest {

    @Test
    fun anUnlockEndsAsFailedWhenTheLockAnswersNeitherTheCommandNorTheStateQuery() {
        val agent = Mockito.mock(AugustBluetoothAgent::class.java)
        val results = mutableListOf<LockActionResult>()
        val listener = OperateLockResponseListener(agent, LockAction.UNLOCK) { _, result -> results.add(result) }

        listener.onResponse(null, BluetoothTimeoutException("No response to Unlock"))
        // The state query is sent with the same listener, so its answer comes back here.
        Mockito.verify(agent).sendGetLockState(listener)
        listener.onResponse(null, BluetoothTimeoutException("No response to Get Lock State"))

        assertEquals(listOf("FAILED"), results.map { it.result })
        Mockito.verify(agent).removeListener(listener)
    }
}
