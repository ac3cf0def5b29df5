package synchronizing

import app.jalnoto.JalnoToData
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import eventlog.UniteEventLog

/**
 * What the device kit's synchronizing service is configured with: the cloud proxier and the store
 * of the synchronized indexes, as the preset builds them.
 */
interface SynchronizingConfiguration {
    /** Whether configuring the synchronizing service also starts it. */
    val autoStart: Boolean

    /** Each lock model's event log index rules (the Unite model's is a `unite.sync.IndexSource`). */
    val delegates: Map<LockModels, Any>

    /** Reports a lock's system state, as the synchronizer read it, to the cloud. */
    suspend fun saveSystem(lockId: String, systemData: JalnoToData): Result<Unit>

    /** Reports the event logs read from a lock to the cloud. */
    suspend fun saveEventLogs(lockId: String, logs: List<UniteEventLog>): Result<Unit>
}
