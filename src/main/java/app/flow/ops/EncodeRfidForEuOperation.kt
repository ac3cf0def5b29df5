package app.flow.ops

import kotlinx.coroutines.flow.Flow

/**
 * The partner SDK's tenant fob encoding: its steps, as they happen.
 */
interface EncodeRfidForEuOperation {
    suspend fun execute(input: EncodeRFIDForEUUseCaseInput): Flow<Result<StepResponse>>
}
