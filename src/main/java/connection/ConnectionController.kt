package connection

/** Connects to a lock and disconnects from it. */
interface ConnectionController {
    suspend fun connect(): Result<Unit>

    suspend fun disconnect(): Result<Unit>
}
