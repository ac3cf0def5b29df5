package system

/** Starts a Unite lock's initialization. */
interface Initializer {
    suspend fun start(): Result<Any>
}
