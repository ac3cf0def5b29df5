package app.flow.ops

import kotlinx.coroutines.flow.Flow

/**
 * The partner SDK's block list encoding: its steps, as they happen.
 */
interface EncodeBlockListRfidOperation {
    suspend fun execute(input: EncodeBlockListRFIDInput): Flow<Result<StepRequest>>
}
