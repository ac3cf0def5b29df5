package app.settings

import app.ble.BleChannel
import control.LedController

/** The lock's LED controller, over the lock's channel. */
class SettingsFeature(private val channel: () -> BleChannel?) : LedController
