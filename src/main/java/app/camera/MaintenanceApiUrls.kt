package app.camera

import com.elnorel.elnorel.data.repository.PermanentTokenRepository
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import okhttp3.Cookie

/**
 * Builds maintenance AI service URLs for the current environment.
 *
 * Session cookies are built from the token stored in [PermanentTokenRepository].
 */
class MaintenanceApiUrls(
    private val environmentProvider: EnvironmentProvider,
    private val permanentTokenRepository: PermanentTokenRepository,
) {
    companion object

    /** Returns the [Cookie] built from the current permanent token, or null when there is none. */
    private fun maintenanceSessionCookie(): Cookie? {
        val env = environmentProvider.getEnvironment()
        // This when lists every AccountType case with no else, so adding a case forces a cookie
        // name here.
        val cookieName = when (env) {
            AccountType.PROD -> "production_maintenance_session_token"
            AccountType.TEST -> "staging_maintenance_session_token"
            AccountType.SANDBOX -> "sandbox_maintenance_session_token"
            // CUSTOM gets its own cookie name, yet shares the dev host with TEST.
            AccountType.CUSTOM -> "review_app_maintenance_session_token"
        }
        // Without a token no cookie is built, and sessionCookieHeader then returns "".
        val token = permanentTokenRepository.getSavedToken() ?: return null
        return Cookie.Builder()
            .name(cookieName)
            .value(token)
            .domain("entryhub.example")
            .path("/")
            .build()
    }

    fun maintenanceBaseUrl(): String = when (environmentProvider.getEnvironment()) {
        AccountType.PROD -> "https://maintenance-ai.prod.entryhub.example"
        // TEST and CUSTOM both resolve to the dev maintenance host.
        AccountType.TEST, AccountType.CUSTOM -> "https://maintenance-ai.dev.entryhub.example"
        AccountType.SANDBOX -> "https://maintenance-ai.staging.entryhub.example"
    }

    /** Returns the serialised cookie value, or an empty string when there is no token. */
    fun sessionCookieHeader(): String =
        maintenanceSessionCookie()?.toString().orEmpty()
}
