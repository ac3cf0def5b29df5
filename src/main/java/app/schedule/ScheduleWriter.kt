/*
 * Forwards each state read to the channel that the supplier returns at call time, and chooses the
 * read by that channel's runtime type.
 */
package app.schedule

import app.ble.BleChannel
import app.ble.lock.LockSession
import app.holder.noChannel
import app.holder.orUnit
import ble.DecryptionProvider
import operation.SecureDataOperation
import system.SystemStateController
import system.SystemStateReadable

/** Reads the lock's system state, decoded for its model, over its channel. */
class ScheduleWriter(private val channel: () -> BleChannel?) : SystemStateReadable, SystemStateController {
    /**
     * Branch order decides: a channel that implements several of these interfaces gets the first
     * matching read.
     */
    override suspend fun readSystemState(): Result<Any?> =
        when (val lock = channel()) {
            is SystemStateReadable -> lock.readSystemState()
            is DecryptionProvider -> lock.readDecryptedData()
            is SecureDataOperation -> lock.readSecureData()
            else -> noChannel("readSystemState")
        }

    /**
     * A null channel, a channel that is not a LockSession or a null state falls through to
     * noChannel.
     */
    override suspend fun readState(): Result<Any> =
        (channel() as? LockSession)?.getSystemState()?.orUnit() ?: noChannel("readState")
}
