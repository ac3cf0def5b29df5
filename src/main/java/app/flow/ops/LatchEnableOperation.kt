package app.flow.ops

import kotlinx.coroutines.flow.Flow
import usecase.ProcessUpdate

/**
 * The partner SDK's first-time sync followed by the latch enable: the process states.
 */
interface LatchEnableOperation {
    suspend fun execute(request: LatchEnableRequest): Flow<Result<ProcessUpdate>>
}
