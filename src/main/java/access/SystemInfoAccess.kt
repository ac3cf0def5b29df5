package access

/** Reads a lock's system information (the fingerprint channel's name for it). */
interface SystemInfoAccess {
    suspend fun getSystemInfo(): Result<Any?>
}
