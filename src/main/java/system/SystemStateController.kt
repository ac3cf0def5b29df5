package system

/** Reads a Unite lock's system state. */
interface SystemStateController {
    suspend fun readState(): Result<Any>
}
