package app.cache

import android.bluetooth.BluetoothManager
import app.ble.BleChannel
import bonding.BondingAccessible

/** The lock's bonding, through the phone's Bluetooth manager, over the lock's channel. */
class BluetoothCache(private val bluetoothManager: BluetoothManager, private val channel: () -> BleChannel?) : BondingAccessible
