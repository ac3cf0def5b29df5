package device

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

/** A lock channel of one fixed model. */
interface LockDeviceListener {
    val lockModel: LockSpec
}
