package app.settings

import app.ble.BleChannel
import app.settings.ActivityDeliveryPassBinding

/** The Halo touchscreen lock's secure screen controller, over the lock's channel. */
class DisplaySettings(private val channel: () -> BleChannel?) : ActivityDeliveryPassBinding
