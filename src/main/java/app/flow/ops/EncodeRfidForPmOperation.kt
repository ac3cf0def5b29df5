package app.flow.ops

import kotlinx.coroutines.flow.Flow

/**
 * The partner SDK's property manager fob encoding: its steps, as they happen.
 */
interface EncodeRfidForPmOperation {
    suspend fun execute(input: EncodeRFIDForPMUseCaseInput): Flow<Result<PmFobResult>>
}
