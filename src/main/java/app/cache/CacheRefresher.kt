package app.cache

import app.ble.BleChannel
import auth.PairingIdentifiableController

/** The lock's pairing identify controller, over the lock's channel (`{ ref.channel }`). */
class CacheRefresher(private val channel: () -> BleChannel?) : PairingIdentifiableController
