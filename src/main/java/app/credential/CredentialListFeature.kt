package app.credential

import app.ble.BleChannel
import latch.TimerController

/** The Unite lock's timer controller, over the lock's channel. */
class CredentialListFeature(private val channel: () -> BleChannel?) : TimerController
