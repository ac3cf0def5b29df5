package app.flow.ops

/**
 * The partner SDK's pairing status check of one lock.
 */
interface CheckLockPairingOperation {
    suspend fun execute(params: CheckLockPairingRequest): Result<PairingStatusResult>
}
