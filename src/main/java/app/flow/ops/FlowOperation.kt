package app.flow.ops

import kotlinx.coroutines.flow.Flow

/**
 * The partner SDK's lock-in-range check: the locks that a scan finds, batch by batch.
 */
interface FlowOperation {
    suspend fun execute(request: LockInRangeRequest): Flow<CheckLockInRangeOutput>
}
