package session

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

/** A lock channel of one lock model. */
interface LockSessionSource {
    fun getLockModel(): LockSpec
}
