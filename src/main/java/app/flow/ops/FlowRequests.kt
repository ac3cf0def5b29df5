package app.flow.ops

/**
 * The inputs of the partner SDK's lock operations.
 */
data class LockInRangeRequest(val timeoutMs: Long)

data class PairLockRequest(val lockId: String)

data class LockIdRequest(val lockId: String)

data class LatchEnableRequest(val lockId: String)

data class CheckLockPairingRequest(val lockId: String)
