package app.unavailable

import app.notification.LockIdentity
import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType

/** A lock that the kit knows by id but can't reach or tell the model of. */
data class UnavailableLockIdentity(override val id: String) : LockIdentity {
    override val type: DeviceType = DeviceType.LOCK
}
