package app.notification

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceType

/** A device that the kit knows (a lock, or a lock it can't reach): its id and its kind. */
interface LockIdentity {
    val id: String
    val type: DeviceType
}
