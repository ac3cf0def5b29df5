package app.settings

import app.ble.BleChannel
import storage.KeyStore

/** The Unite lock's key store slot, over the lock's channel. */
class SettingsExport(private val channel: () -> BleChannel?) : KeyStore
