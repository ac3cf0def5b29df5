package app.device

import app.notification.LockIdentity
import kotlinx.coroutines.flow.Flow

/** The devices that the kit knows (scanned, or remembered in the security store) and which are in range. */
interface DeviceInstanceManager {
    fun observeDevices(): Flow<List<LockIdentity>>

    /** Device id to whether it is in range. */
    fun observeInRange(): Flow<Map<String, Boolean>>

    fun getDevice(id: String): LockIdentity?
}
