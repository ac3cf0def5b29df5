package dispatch

/**
 * Starts, stops and takes work for a running service.
 */
interface ServiceDispatcher {
    suspend fun start(): Result<Unit>

    suspend fun stop(): Result<Unit>

    suspend fun submit(request: Any?): Result<Unit>
}
