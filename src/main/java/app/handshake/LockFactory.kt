package app.handshake

import app.security.LockHandshake
import handshake.SyncCallback

/**
 * The kit's lock repository (`BleLockFactory`): each lock model's pairing handler, and the
 * synchronizer of every lock's access codes.
 */
interface LockFactory {
    fun createLock(device: Any): LockHandshake?

    fun createLockFactory(): SyncCallback
}
