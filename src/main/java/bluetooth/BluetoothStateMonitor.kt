/*
 * Reports whether the device's Bluetooth radio is on: once at start, then on each switch to fully
 * on or fully off. startMonitoring stores the callback, registers the broadcast receiver and
 * immediately pushes the current state. stopMonitoring unregisters the receiver and drops the
 * callback, so the two are meant to be called in pairs.
 */
package bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import logging3.AppLogger

class BluetoothStateMonitor(private val context: Context) {
    /**
     * Null when the system service or its adapter is unavailable; the monitor then reports
     * Bluetooth as off.
     */
    private val adapter: BluetoothAdapter? = run {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        bluetoothManager?.adapter
    }

    private fun isBluetoothEnabled() : Boolean {
        val isEnabled = adapter?.isEnabled == true
        AppLogger.getLogger().log("BluetoothStateMonitor", "isBluetoothEnabled: " + isEnabled)
        return isEnabled
    }

    // Callback notified on Bluetooth state changes, cleared in stopMonitoring
    private var onStateChanged: ((Boolean) -> Unit)? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Transitional states such as turning on or turning off are only logged, so the
            // callback sees just the settled on and off values.
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                when (state) {
                    BluetoothAdapter.STATE_ON -> onStateChanged?.invoke(true)
                    BluetoothAdapter.STATE_OFF -> onStateChanged?.invoke(false)
                    else -> AppLogger.getLogger().log("BluetoothStateMonitor", "Unhandled Bluetooth state: $state")
                }
            }
        }
    }

    fun startMonitoring(onStateChanged: (Boolean) -> Unit) {
        this.onStateChanged = onStateChanged
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Registered before the initial read so that no change is missed in between; as a result,
        // the callback may receive the same value twice.
        context.registerReceiver(receiver, filter)

        // Send initial state immediately
        onStateChanged.invoke(isBluetoothEnabled())
    }

    fun stopMonitoring() {
        // unregisterReceiver throws if the receiver is not registered
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            AppLogger.getLogger().logError("BluetoothStateMonitor", "Receiver not registered or already unregistered", e)
        }
        onStateChanged = null
    }

    companion object
}
