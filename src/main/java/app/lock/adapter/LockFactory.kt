package app.lock.adapter

import app.channel.Channel
import app.lock.device.LockShareHolder
import app.notification.LockIdentity
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

/** Builds the kit's devices: a lock from its channel, a remembered lock by id and model, or a lock it can't reach. */
interface LockFactory {
    fun createDevice(channel: Channel): LockIdentity?

    fun createUnavailable(deviceId: String): LockIdentity

    fun createPlaceholder(deviceId: String, model: LockSpec): LockShareHolder?
}
