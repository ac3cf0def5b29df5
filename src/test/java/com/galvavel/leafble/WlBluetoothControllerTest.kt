/*
 * Binds a WlBluetoothController to a listener, posts BluetoothEvents on BleEventBus and checks the
 * strings the listener records. Each listener callback adds one string to a blocking queue, and
 * next waits up to two seconds for the following one, so the controller may call back from another
 * thread. Each test runs bindAndWait first, which also empties the queue, so each later next()
 * sees only the reply to the event just posted.
 */
package com.galvavel.leafble

import android.app.Application
import android.bluetooth.BluetoothGattCharacteristic
import api.BleCallback
import com.galvavel.leafble.utilities.BleEventBus
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WlBluetoothControllerTest {

    /**
     * A LinkedBlockingQueue, since the listener may be called off the test thread and the test
     * waits on it with timeouts.
     */
    private val heard = LinkedBlockingQueue<String>()
    private val listener = object : BleCallback {
        override fun bluetoothOn() { heard.add("on") }
        override fun scanStarted() { heard.add("scanning") }
        override fun connecting() { heard.add("connecting") }
        override fun connected() { heard.add("connected") }
        override fun disconnected() { heard.add("disconnected") }
        // The bytes are joined with commas, so values 1, 2 and 3 are recorded as data 1,2,3.
        override fun dataReceived(data: ByteArray) { heard.add("data " + data.joinToString(",")) }
        // Uses the failed event's class name, so the second test can tell which step failed.
        override fun failed(event: BluetoothEvent) { heard.add("failed " + event::class.simpleName) }
    }

    /**
     * BleEventBus.post is called inside runBlocking, so the test thread waits until the post
     * returns.
     */
    private fun post(event: BluetoothEvent) = runBlocking { BleEventBus.post(event) }

    /**
     * Returns null after two seconds without a callback, which then fails the assertEquals against
     * the expected string.
     */
    private fun next(): String? = heard.poll(2, TimeUnit.SECONDS)

    /** The bus drops events until the controller's subscription runs: repeat the adapter event until it is heard. */
    private fun bindAndWait() {
        WlBluetoothController(RuntimeEnvironment.getApplication()).bind(listener)
        // At most 40 tries of 50 ms each, about two seconds in all, before giving up.
        repeat(40) {
            post(BluetoothEvent.BtAdapterEvent(true))
            if (heard.poll(50, TimeUnit.MILLISECONDS) == "on") {
                // Drops anything else recorded while waiting, such as a second on from an earlier
                // repeat.
                heard.clear()
                return
            }
        }
        throw AssertionError("the bound controller never heard the bus")
    }

    @Test
    fun aBoundListenerHearsTheReaderSessionInOrder() {
        bindAndWait()
        post(BluetoothEvent.BtConnectingEvent())
        assertEquals("connecting", next())
        // Connected is told only once the MTU step, the last of the connection chain, succeeds.
        post(BluetoothEvent.BtMtuChangeEvent(null, 420, error = false))
        assertEquals("connected", next())
        // The constructor takes a UUID, properties and permissions; value is set so the
        // notification carries bytes 1, 2 and 3.
        val characteristic = BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0).apply { value = byteArrayOf(1, 2, 3) }
        post(BluetoothEvent.BtNotificationEvent(characteristic))
        assertEquals("data 1,2,3", next())
        post(BluetoothEvent.BtConnectionEvent(null, isConnected = false, error = false))
        assertEquals("disconnected", next())
    }

    @Test
    fun aFailedStepOrAnEmptyNotificationIsReportedAsFailed() {
        bindAndWait()
        // The MTU step with error = true is reported as failed rather than connected.
        post(BluetoothEvent.BtMtuChangeEvent(null, 0, error = true))
        assertEquals("failed BtMtuChangeEvent", next())
        // A notification with no characteristic is reported as failed rather than as empty data.
        post(BluetoothEvent.BtNotificationEvent(null))
        assertEquals("failed BtNotificationEvent", next())
        // With error = true the connection event is reported as failed; with error = false, as in
        // the first test, it is reported as disconnected.
        post(BluetoothEvent.BtConnectionEvent(null, isConnected = false, error = true))
        assertEquals("failed BtConnectionEvent", next())
    }
}
