package app.flow.ops

import kotlinx.coroutines.flow.Flow
import ops.SyncStateUpdate

/**
 * The partner SDK's first-time sync (pairing) of a lock: the sync states.
 */
interface PairLockOperation {
    suspend fun execute(request: PairLockRequest): Flow<Result<SyncStateUpdate>>
}
