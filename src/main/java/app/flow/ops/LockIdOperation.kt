package app.flow.ops

/**
 * The partner SDK's latch enable of a paired lock.
 */
interface LockIdOperation {
    suspend fun execute(request: LockIdRequest): Result<Unit>
}
