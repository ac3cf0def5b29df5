package app.credential

import app.ble.BleChannel
import auth.IdentifiableController

/** The lock's identify controller, over the lock's channel. */
class CredentialFeature(private val channel: () -> BleChannel?) : IdentifiableController
