package app.holder

import app.ble.BleChannel

/** The channel holder that the lock factory shares between a lock and its controllers. */
class ChannelRef(channel: BleChannel?) : BleChannelHolder(channel)
