package access

/** Reads a lock's system settings (the fingerprint channel's name for it). */
interface SystemSettingsAccess {
    suspend fun getSystemSettings(): Result<Any?>
}
