package app.settings

import app.ble.BleChannel
import control.SoundController
import storage.SettingsStore

/** The lock's sound controller (the Unite lock's settings slot), over the lock's channel. */
class SettingsReader(private val channel: () -> BleChannel?) : SoundController, SettingsStore
