package app.settings

import app.ble.BleChannel
import control.AutoLockTimeController
import storage.CacheStorage

/** The lock's auto-lock time controller (the Unite lock's cache slot), over the lock's channel. */
class SettingsSync(private val channel: () -> BleChannel?) : AutoLockTimeController, CacheStorage
