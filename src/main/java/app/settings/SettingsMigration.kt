package app.settings

import app.ble.BleChannel
import storage.DataStore

/** The Unite lock's data store slot, over the lock's channel. */
class SettingsMigration(private val channel: () -> BleChannel?) : DataStore
