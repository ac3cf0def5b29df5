package system

/** Reads a lock's system state (bolt, door, battery). */
interface SystemStateReadable {
    suspend fun readSystemState(): Result<Any?>
}
