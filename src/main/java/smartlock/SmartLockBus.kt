package smartlock

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells the home tab that a smart lock's sync status changed on another screen (the lock details
 * sheet), so that its card shows the new state without a reload.
 */
object SmartLockBus {
    data class SmartLockSyncEvent(val lockId: String, val inSync: Boolean, val userAction: Boolean)

    private val events = MutableSharedFlow<SmartLockSyncEvent>(extraBufferCapacity = 16)

    fun flow(): SharedFlow<SmartLockSyncEvent> = events.asSharedFlow()

    fun publish(lockId: String, userAction: Boolean = false, inSync: Boolean = true) {
        events.tryEmit(SmartLockSyncEvent(lockId, inSync, userAction))
    }
}
