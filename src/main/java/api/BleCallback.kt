package api

import com.galvavel.leafble.BluetoothEvent

/**
 * What the reader SDK's [com.galvavel.leafble.WlBluetoothController] reports while it scans for,
 * connects to and talks with a reader: adapter state, scan state, the connection's steps, each
 * notification's bytes, and the event that failed a step.
 */
interface BleCallback {
    fun bluetoothOn()
    fun bluetoothOff() {}
    fun scanStarted()
    fun scanStopped() {}
    fun connecting()
    fun connected()
    fun disconnected()
    fun dataReceived(data: ByteArray)
    fun failed(event: BluetoothEvent)
}
