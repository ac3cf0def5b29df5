package app.settings

import app.ble.BleChannel
import control.AutoLockController

/** The lock's auto-lock controller, over the lock's channel. */
class SettingsWriter(private val channel: () -> BleChannel?) : AutoLockController
