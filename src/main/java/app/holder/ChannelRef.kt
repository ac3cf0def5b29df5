package app.holder

import app.ble.BleChannel
import app.ble.lock.LockSession
import holder.ChannelHolder

/** The channel holder that the lock factory shares between a lock and its controllers. */
class ChannelRef(channel: BleChannel?) : BleChannelHolder(channel), ChannelHolder {
    /** The channel, when it is a Unite lock's session. */
    override var lockSession: LockSession?
        get() = channel as? LockSession
        set(value) {
            channel = value
        }
}
