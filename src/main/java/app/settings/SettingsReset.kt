package app.settings

import app.ble.BleChannel
import control.SecureModeController

/** The lock's secure mode controller, over the lock's channel. */
class SettingsReset(private val channel: () -> BleChannel?) : SecureModeController
