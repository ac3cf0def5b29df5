package systemsetting

/** Reads a lock's system settings. */
interface SystemSettingController {
    suspend fun readSystemSetting(): Result<Any?>
}
