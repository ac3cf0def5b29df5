package system

/** Reads a lock's system information (versions, model). */
interface SystemInfoReadable {
    suspend fun readSystemInfo(): Result<Any?>
}
