package holder

import app.ble.lock.LockSession

/** Holds a Unite lock's current channel (its session with the lock). */
interface ChannelHolder {
    var lockSession: LockSession?
}
